package valvonix;

/**
 * Told when a LangLa_CharView has finished preparing its character.
 */
public interface LangLa_CharViewListener {
    void onCharViewReady(LangLa_CharView view, int index);
}
