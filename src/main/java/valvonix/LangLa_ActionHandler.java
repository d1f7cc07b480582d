package valvonix;

/**
 * Handler of the UI: a tapped zone, an event, and an action (menu choice) coming from a source.
 */
public interface LangLa_ActionHandler {
    void handleEvent(LangLa_TouchArea area, int x, int y);

    void onEvent(int id, Object data);

    void onAction(int id, Object data, LangLa_ActionHandler source);
}
