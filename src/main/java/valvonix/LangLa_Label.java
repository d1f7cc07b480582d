package valvonix;

/**
 * A text label among a tab's widgets: the tab strip locks and unlocks it with the other widgets.
 * No panel of this client creates one, so it draws nothing.
 */
public class LangLa_Label extends LangLa_Widget {
}
