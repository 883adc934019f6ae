/*
 * Contract for a channel: an id, an asynchronous token fetch, and message dispatch.
 */
package messaging;

import com.google.android.gms.tasks.Task;

public interface MessageChannel {
    String getChannelId();

    Task<String> fetchToken();

    void dispatch(Message message);

    public static interface Message {}

}
