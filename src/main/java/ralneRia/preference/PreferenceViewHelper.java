/*
 * Fills optional parts of a preference row and makes links in its summary respond to touch.
 * bindPreferenceViews shows or hides a jump icon, a status text and an assignment text depending
 * on whether content was given, and copies the standard icon's visibility onto its container. Each
 * view is looked up by id and skipped when the row's layout lacks it. setupSummaryLinks enables
 * link handling on the summary and adds a touch listener that shows pressed feedback only while a
 * touch falls strictly inside the text's current selection.
 */
package ralneRia.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.support.appcompat.R;

public class PreferenceViewHelper {

    public static void bindPreferenceViews(PreferenceViewHolder preferenceViewHolder,
                                           Drawable extraWidgetIcon,
                                           CharSequence statusText,
                                           CharSequence assignment) {
        ImageView jumpImage = (ImageView) preferenceViewHolder.findViewById(R.id.coui_preference_widget_jump);
        if (jumpImage != null) {
            if (extraWidgetIcon != null) {
                jumpImage.setImageDrawable(extraWidgetIcon);
                // 0 and 8 are View.VISIBLE and View.GONE, so a hidden view takes up no layout
                // space.
                jumpImage.setVisibility(0);
            } else {
                jumpImage.setVisibility(8);
            }
        }

        View icon = preferenceViewHolder.findViewById(android.R.id.icon);
        View imgLayout = preferenceViewHolder.findViewById(R.id.img_layout);
        if (imgLayout != null) {
            // The container follows the icon, so an invisible icon keeps its space and a gone icon
            // collapses it. When there is no icon view, the container is gone.
            if (icon != null) {
                imgLayout.setVisibility(icon.getVisibility());
            } else {
                imgLayout.setVisibility(8);
            }
        }
        TextView statusTextView = (TextView) preferenceViewHolder.findViewById(R.id.coui_statusText1);
        if (statusTextView != null) {
            // TextUtils.isEmpty treats null and zero-length text alike: the view is hidden and
            // keeps whatever text it had before.
            if (!TextUtils.isEmpty(statusText)) {
                statusTextView.setText(statusText);
                statusTextView.setVisibility(0);
            } else {
                statusTextView.setVisibility(8);
            }
        }
        TextView assignmentView = (TextView) preferenceViewHolder.findViewById(R.id.assignment);
        if (assignmentView != null) {
            if (!TextUtils.isEmpty(assignment)) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(0);
            } else {
                assignmentView.setVisibility(8);
            }
        }
    }

    public static void setupSummaryLinks(final Context context, PreferenceViewHolder holder) {
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            // A transparent highlight keeps the selection tint from showing when a link is tapped.
            summary.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            summary.setMovementMethod(LinkMovementMethod.getInstance());
            summary.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    int spannableStart = summary.getSelectionStart();
                    int spannableStop = summary.getSelectionEnd();
                    float touchX = event.getX();
                    float touchY = event.getY();
                    int touchedPositionTopLeft = summary.getOffsetForPosition(touchX, touchY);
                    boolean touchOutsideLink = true;
                    // The touch counts as inside only when the offset lies strictly between the
                    // selection bounds. For example, with a selection from 5 to 12, offset 8 is
                    // inside while offsets 5 and 12 are outside, and an empty selection makes
                    // every touch outside.
                    if (((spannableStart == spannableStop)
                            || (touchedPositionTopLeft <= spannableStart
                                    || touchedPositionTopLeft >= spannableStop))) {
                        touchOutsideLink = true;
                    } else {
                        touchOutsideLink = false;
                    }
                    // Actions 0, 1 and 3 are down, up and cancel. Every path returns false, so
                    // each event still reaches the TextView and its LinkMovementMethod; this
                    // listener only adds pressed feedback.
                    switch (action) {
                        case 0:
                            if (!touchOutsideLink) {
                                summary.setPressed(true);
                                summary.invalidate();
                            } else {
                                return false;
                            }
                            break;
                        case 1:
                        case 3:
                            summary.setPressed(false);
                            // The pressed state clears at once, but the redraw is posted 70 ms
                            // later.
                            summary.postInvalidateDelayed(70);
                            break;
                        default:
                            return false;
                    }
                    return false;
                }
            });
        }
    }
}
