package valvonix;

/**
 * The listener type LangLa_CharView's constructor takes; the select screen passes none, so it has
 * no calls.
 */
public interface LangLa_CharViewListener {
}
