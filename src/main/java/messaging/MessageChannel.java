package messaging;

import tasks.AsyncResult;

/**
 * fetchToken returns its token asynchronously. Message is a marker type with no members.
 */
public interface MessageChannel {
    String getChannelId();

    AsyncResult<String> fetchToken();

    void dispatch(Message message);

    public static interface Message {}

}
