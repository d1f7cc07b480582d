package valvonix;

/**
 * A dialog that takes the commands of the message dialog opened over it: LangLa_MessageDialog passes command
 * 10003 on to the LangLa_CommandTargetDialog under it through the handler handleEvent(area, x, y). No dialog of this client
 * is one, so it adds nothing to LangLa_Dialog.
 */
public class LangLa_CommandTargetDialog extends LangLa_Dialog {
}
