/*
 * Keeps onboarding hub setup state on top of LocationSetupFragment: the available and claimed
 * device lists, the selected hub id and a skipped flag. OnBoardActivity adds it by tag without a
 * view and looks it up by that tag again when it is recreated. This lets later onboarding steps
 * read what earlier ones stored.
 */
package com.talvivan.myacurite.onboard;

import android.os.Bundle;

import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;

import java.util.List;

/**
 * Fragment holding the hub setup state of new users during onboarding
 */

public class HubSetupFragment extends LocationSetupFragment{
    /**
     * Only markSkipped changes it, and only to true; OnBoardActivity.onBackPressed reads it.
     */
    private boolean skipped = false;
    private List<AvailableDevice> availableDevices;
    private List<ClaimedDevice> claimedDevices;
    private String selectedHubId;
    private String fallbackZip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<AvailableDevice> getAvailableDevices(){
        return availableDevices;
    }

    public String getSelectedHubId(){
        return selectedHubId;
    }

    public List<ClaimedDevice> getClaimedDevices() {
        return claimedDevices;
    }

    public String getZipCode(){
        // A known address wins, and its postal code is returned even if fallbackZip is set; with
        // no address, fallbackZip is returned as is.
        return super.getAddress() == null ? fallbackZip : super.getAddress().getPostalCode();
    }

    public boolean isSkipped(){
        return skipped;
    }

    public void setAvailableDevices(List<AvailableDevice> mDevices){
        availableDevices = mDevices;
    }

    void markSkipped(){
        skipped = true;
    }

    public void setSelectedHubId(String mId){
        selectedHubId = mId;
    }

    public void setClaimedDevices(List<ClaimedDevice> mDevices){
        claimedDevices = mDevices;
    }
}
