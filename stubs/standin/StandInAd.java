package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in helper shared by the TopOn (com.anythink.*) and Pangle (com.bytedance.sdk.openadsdk.*)
 * stand-ins: the one ad they load for a placement (a title, a text and a placeholder image) and the
 * views that show it. Nothing is fetched.
 */
public final class StandInAd {

    public static final int IMAGE_WIDTH = 320;
    public static final int IMAGE_HEIGHT = 180;

    public final String title;
    public final String text;

    public StandInAd(String network, String placementId) {
        title = network + " ad";
        text = "Placement " + placementId;
    }

    /** The placeholder image: one solid blue shape of IMAGE_WIDTH x IMAGE_HEIGHT. */
    public ImageView newImageView(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A6EA5);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        image.setContentDescription(title);
        return image;
    }

    /** Title, text and image, one below the other. */
    public LinearLayout newView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView textView = new TextView(context);
        textView.setText(text);
        view.addView(titleView);
        view.addView(textView);
        view.addView(newImageView(context));
        return view;
    }

    /**
     * Shows the ad full screen over the activity: onShow once it shows, onClick for a tap on the
     * ad, onClose when the user closes it (back, or the "Close" button).
     */
    public void showDialog(Activity activity, final Runnable onShow, final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout content = newView(activity);
        content.setOnClickListener(v -> onClick.run());
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> onShow.run());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }

    /** Runs onShow once the view is on screen (View.post waits for it to be attached). */
    public static void onShown(View view, Runnable onShow) {
        view.post(onShow);
    }
}
