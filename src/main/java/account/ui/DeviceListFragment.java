/*
 * Headless fragment that loads the account's hubs and, for each hub, its claimed and available
 * devices. It stores the results in an AccountFragment found by tag that acts as a shared cache,
 * and after each reply it asks the visible list fragment to refresh its count. loadHubs requests
 * the hubs; the hub callback copies them into two queues and starts one claimed request and one
 * available request. Each of those callbacks files its reply under the hub id recorded in
 * claimedDeviceId or availableDeviceId and then dequeues the next hub. Each chain therefore runs
 * one request at a time, while the two chains run side by side.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.styleables.HostCallbacks;

public class DeviceListFragment extends Fragment {

	/**
	 * Hub id of the claimed-devices request in flight; the reply is filed under it, and one field
	 * suffices because that chain sends one request at a time.
	 */
	private long claimedDeviceId = 0;
	/**
	 * Hub id of the available-devices request in flight, used the same way by the available chain.
	 */
	private long availableDeviceId = 0;
	/**
	 * Read from the arg_update argument and passed to the visible list fragment.
	 */
	private boolean updateMode = false;
	
	/**
	 * Must already be registered under its tag before onCreate runs, since onCreate hands it a
	 * list right after the lookup.
	 */
	private AccountFragment deviceCache;
	private HostCallbacks listener;
	private ZalvoVelAPI zalvoVelApi;
	
	private List<ConnectionDevice> connectedDevices;
	/**
	 * Both queues are filled with the same hubs when a non-empty hub reply arrives; each is
	 * drained only by its own callback.
	 */
	private Queue<ConnectionDevice> availableDeviceQueue;
	private Queue<ConnectionDevice> claimedDeviceQueue;
	
	private ClaimedDevicesCallback claimedCallback;
	private ConnectionDevicesCallback connectionCallback;
	private AvailableDevicesCallback availableCallback;
	
	/**
	 * Non-null only while a hub request is outstanding; both hub callbacks reset it.
	 */
	private Call<List<ConnectionDevice>> pendingHubsCall;
	
	/**
	 * The flag is carried in the arguments bundle under arg_update and read back in onCreate.
	 */
	public static DeviceListFragment newInstance(boolean hasUpdates) {
		DeviceListFragment fragment = new DeviceListFragment();
		Bundle args = new Bundle();
		args.putBoolean("arg_update", hasUpdates);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Listener is set only for a HostCallbacks context; loadHubs uses it without a check,
		// unlike the callbacks.
		if(context instanceof HostCallbacks) {
			this.listener = (HostCallbacks) context;
		}
		else if(getActivity() instanceof MyAcuRiteActivity) {
			((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.deviceCache = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(2131952428));
		this.zalvoVelApi = RetrofitFactory.getZalvoVelApi(this.getContext());
		this.claimedCallback = new ClaimedDevicesCallback();
		this.connectionCallback = new ConnectionDevicesCallback();
		this.availableCallback = new AvailableDevicesCallback();
		
		// If the arguments or the key are missing, updateMode stays false.
		if(getArguments() != null && getArguments().containsKey("arg_update")
			&& getArguments().getBoolean("arg_update")) {
			this.updateMode = true;
		}
		
		// The visible list fragment is placed only on a fresh creation, under the tag the
		// callbacks later use to find it; commitAllowingStateLoss lets the commit go through after
		// state has been saved.
		if (savedInstanceState == null) {
			DeviceListFragment.this.requireActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, app.account.profile.DeviceListFragment.newInstance(this.updateMode), this.getString(2131951849))
				.addToBackStack(this.getString(2131951848))
				.commitAllowingStateLoss();
		}
		
		// Every onCreate, recreation included, hands the cache a fresh empty list and reloads the
		// hubs; the raw cast holds because the list is built as an ArrayList.
		this.connectedDevices = new ArrayList();
		this.deviceCache.setConnectionDevices((ArrayList) this.connectedDevices);
		this.loadHubs();
	}
	
	public void loadHubs() {
		// Skips a duplicate request: an enqueued Retrofit call reports isExecuted true, and the
		// field is nulled only in the hub callbacks.
		if(this.pendingHubsCall != null && this.pendingHubsCall.isExecuted()) {
			return;
		}
		
		// Only the hub callbacks call onProgressStepDone, so the device chains run without a
		// progress step of their own.
		this.deviceCache.getConnectionDevices().clear();
		this.listener.showProgress(this.getString(2131952037), 1);
		
		// Mode 0 is MODE_PRIVATE; missing entries give an empty token and account id 0.
		SharedPreferences preferences = this.requireActivity().getSharedPreferences(this.getString(2131952318), 0);
		String token = preferences.getString(this.getString(2131952536), "");
		long accountId = preferences.getLong(this.getString(2131951651), 0);
		
		this.pendingHubsCall = this.zalvoVelApi.listHubs(token, accountId);
		this.pendingHubsCall.enqueue(this.connectionCallback);
	}
	
	/**
	 * On a non-200 reply or a failure a message is shown and no further hub is dequeued, so the
	 * claimed chain stops there.
	 */
	private class ClaimedDevicesCallback implements Callback<List<ClaimedDevice>> {
	
		@Override
		public void onResponse(Call<List<ClaimedDevice>> call, Response<List<ClaimedDevice>> response) {
			if(response.code() != HttpURLConnection.HTTP_OK) {
				if(DeviceListFragment.this.listener != null) {
					String errorMessage = ErrorHandler.parseErrorMessage(DeviceListFragment.this.getContext(), response);
					DeviceListFragment.this.listener.showSnackbarMessage(errorMessage);
				}
			}
			else if(DeviceListFragment.this.isAdded() && DeviceListFragment.this.getActivity() != null) {
				// claimedDeviceId still names this request's hub, because the next request is sent
				// only after this store.
				DeviceListFragment.this.deviceCache.putClaimedDevices(DeviceListFragment.this.claimedDeviceId, response.body());
				
				// The list fragment is looked up by tag on each reply and skipped when it is
				// absent.
				app.account.profile.DeviceListFragment listFragment = 
					(app.account.profile.DeviceListFragment) DeviceListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag(
						DeviceListFragment.this.getString(2131951849)
					);
				if(listFragment != null) {
					listFragment.refreshDeviceCount();
				}
				
				// Continue processing the queue
				if(!DeviceListFragment.this.claimedDeviceQueue.isEmpty()) {
					Bundle queryParams = new Bundle();
					SharedPreferences preferences = DeviceListFragment.this.getActivity().getSharedPreferences(
						DeviceListFragment.this.getString(2131952318), 0
					);
					String token = preferences.getString(DeviceListFragment.this.getString(2131952536), "");
					queryParams.putString(DeviceListFragment.this.getString(2131952503), token);
					long accountId = preferences.getLong(DeviceListFragment.this.getString(2131951651), 0);
					queryParams.putLong(DeviceListFragment.this.getString(2131951649), accountId);
					// remove() is reached only when the queue is non-empty, and the hub id is
					// recorded before enqueueing so the reply is filed under it.
					ConnectionDevice connectionDevice = DeviceListFragment.this.claimedDeviceQueue.remove();
					queryParams.putLong(DeviceListFragment.this.getString(2131951842), connectionDevice.id);
					DeviceListFragment.this.claimedDeviceId = connectionDevice.id;
					DeviceListFragment.this.zalvoVelApi.listUserDevices(token, accountId, connectionDevice.id)
						.enqueue(DeviceListFragment.this.claimedCallback);
				}
			}
		}

		@Override
		public void onFailure(Call<List<ClaimedDevice>> call, Throwable throwable) {
			if(DeviceListFragment.this.listener != null) {
				DeviceListFragment.this.listener.showSnackbarMessage(throwable.getMessage());
			}
		}
	}
	
	private class ConnectionDevicesCallback implements Callback<List<ConnectionDevice>> {
		
		@Override
		public void onResponse(Call<List<ConnectionDevice>> call, Response<List<ConnectionDevice>> response) {
			// Cleared first on any reply, error codes included, so loadHubs can run again.
			DeviceListFragment.this.pendingHubsCall = null;
			if(DeviceListFragment.this.listener != null) {
				DeviceListFragment.this.listener.onProgressStepDone();
			}
			
			if(response.code() != HttpURLConnection.HTTP_OK) {
				if(DeviceListFragment.this.listener != null) {
					String errorMessage = ErrorHandler.parseErrorMessage(DeviceListFragment.this.getContext(), response);
					DeviceListFragment.this.listener.showSnackbarMessage(errorMessage);
				}
			}
			else if(DeviceListFragment.this.isAdded() && DeviceListFragment.this.getActivity() != null) {
				// Replaces the list handed to the cache in onCreate; the cache gets the new hubs through
				// addConnectionDevices.
				DeviceListFragment.this.connectedDevices = response.body();
				// The cache is checked here although onCreate already used it without a check.
				if(DeviceListFragment.this.deviceCache != null) {
					DeviceListFragment.this.deviceCache.addConnectionDevices(DeviceListFragment.this.connectedDevices);
				}
				
				app.account.profile.DeviceListFragment listFragment =
					(app.account.profile.DeviceListFragment) DeviceListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag(
						DeviceListFragment.this.getString(2131951849)
					);
				if(listFragment != null) {
					listFragment.refreshDeviceCount();
				}
				
				// Start processing the queues
				if(!DeviceListFragment.this.connectedDevices.isEmpty()) {
					// Example with hubs A, B, C: A is taken from both queues below and sent to
					// both chains at once; each later success takes B, then C, so each chain makes
					// three requests and stops when its queue is empty.
					DeviceListFragment.this.claimedDeviceQueue = new LinkedList();
					DeviceListFragment.this.claimedDeviceQueue.addAll(DeviceListFragment.this.connectedDevices);
					DeviceListFragment.this.availableDeviceQueue = new LinkedList();
					DeviceListFragment.this.availableDeviceQueue.addAll(DeviceListFragment.this.connectedDevices);
					
					SharedPreferences preferences = DeviceListFragment.this.getActivity().getSharedPreferences(
						DeviceListFragment.this.getString(2131952318), 0
					);
					String token = preferences.getString(DeviceListFragment.this.getString(2131952536), "");
					long accountId = preferences.getLong(DeviceListFragment.this.getString(2131951651), 0);
					
					// Kick off available devices queue
					ConnectionDevice connectionDevice = DeviceListFragment.this.availableDeviceQueue.remove();
					DeviceListFragment.this.availableDeviceId = connectionDevice.id;
					DeviceListFragment.this.zalvoVelApi.listAvailableDevices(token, accountId, connectionDevice.id)
						.enqueue(DeviceListFragment.this.availableCallback);
					
					// Kick off claimed devices queue
					connectionDevice = DeviceListFragment.this.claimedDeviceQueue.remove();
					DeviceListFragment.this.claimedDeviceId = connectionDevice.id;
					DeviceListFragment.this.zalvoVelApi.listUserDevices(token, accountId, connectionDevice.id)
						.enqueue(DeviceListFragment.this.claimedCallback);
				}
			}
		}

		@Override
		public void onFailure(Call<List<ConnectionDevice>> call, Throwable throwable) {
			if(DeviceListFragment.this.listener != null) {
				DeviceListFragment.this.listener.onProgressStepDone();
				DeviceListFragment.this.listener.showSnackbarMessage(throwable.getMessage());
			}
			// Reset after the host calls so that the next loadHubs can send a new request.
			DeviceListFragment.this.pendingHubsCall = null;
		}
	}
	
	/**
	 * Mirrors the claimed chain for available devices; an error or failure stops this chain
	 * without affecting the other.
	 */
	private class AvailableDevicesCallback implements Callback<List<AvailableDevice>> {
	
		@Override
		public void onResponse(Call<List<AvailableDevice>> call, Response<List<AvailableDevice>> response) {
			if(response.code() != HttpURLConnection.HTTP_OK) {
				if(DeviceListFragment.this.listener != null) {
					String errorMessage = ErrorHandler.parseErrorMessage(DeviceListFragment.this.getContext(), response);
					DeviceListFragment.this.listener.showSnackbarMessage(errorMessage);
				}
			}
			else if(DeviceListFragment.this.isAdded() && DeviceListFragment.this.getActivity() != null) {
				if(DeviceListFragment.this.deviceCache != null) {
					// Filed under availableDeviceId, which was set just before this request was
					// enqueued.
					DeviceListFragment.this.deviceCache.putAvailableDevices(DeviceListFragment.this.availableDeviceId, response.body());
				}
				
				app.account.profile.DeviceListFragment listFragment =
					(app.account.profile.DeviceListFragment) DeviceListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag(
						DeviceListFragment.this.getString(2131951849)
					);
				if(listFragment != null) {
					listFragment.refreshDeviceCount();
				}
				
				// Continue processing the queue
				if(!DeviceListFragment.this.availableDeviceQueue.isEmpty()) {
					SharedPreferences preferences = DeviceListFragment.this.getActivity().getSharedPreferences(
						DeviceListFragment.this.getString(2131952318), 0
					);
					String token = preferences.getString(DeviceListFragment.this.getString(2131952536), "");
					long accountId = preferences.getLong(DeviceListFragment.this.getString(2131951651), 0);
					// The next hub id is recorded before the request, keeping the reply and its
					// key in step.
					ConnectionDevice connectionDevice = DeviceListFragment.this.availableDeviceQueue.remove();
					DeviceListFragment.this.availableDeviceId = connectionDevice.id;
					DeviceListFragment.this.zalvoVelApi.listAvailableDevices(token, accountId, connectionDevice.id)
						.enqueue(DeviceListFragment.this.availableCallback);
				}
			}
		}

		/**
		 * Hubs left in availableDeviceQueue are not requested until the next hub reply rebuilds
		 * the queue.
		 */
		@Override
		public void onFailure(Call<List<AvailableDevice>> call, Throwable throwable) {
			if(DeviceListFragment.this.listener != null) {
				DeviceListFragment.this.listener.showSnackbarMessage(throwable.getMessage());
			}
		}
	}
}
