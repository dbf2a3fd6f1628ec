package cn.prironor.app.audio.player;

/**
 * EventBus payload: message names the event, id the item it concerns.
 */
public class MessageEvent {
    private String message;
    public String id;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
