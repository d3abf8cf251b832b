/*
 * Signal names passed to EventDispatcher.dispatch. DialogFloater sends DIALOG_MSG_HAS_SHOWN when
 * its dialog flow ends.
 */
package im.yixin.gamesdk.floater.widget.events;

public interface EventNames {

    String SHOW_INVITE_DONE = "show_invite_done";

    String CLICK_BUBBLE = "click_bubble";

    String CLOSE_FLOAT_WINDOW = "close_float_window";

    String DIALOG_MSG_HAS_SHOWN = "dialog_msg_has_shown";

    String BUBBLE_DRAG_DONE = "bubble_drag_done";

    String BUBBLE_DRAG_TRIGGER = "bubble_drag_trigger";

    String BUBBLE_DRAG_MOVING = "bubble_drag_moving";
}
