package valvonix;

/**
 * A dialog that takes the commands of the message dialog opened over it: LangLa_ch passes command
 * 10003 on to the LangLa_fo under it through the handler a(area, x, y). No dialog of this client
 * is one, so it adds nothing to LangLa_Dialog.
 */
public class LangLa_fo extends LangLa_Dialog {
}
