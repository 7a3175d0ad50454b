/*
 * Builds a dialog in code: a picture, a bold title, a message and a row of two buttons, wrapped in
 * an AlertDialog that is created as soon as a builder is made. Builder owns every view and the
 * dialog. Its setters change those views directly and return the concrete subclass through self(),
 * so calls chain on Animated or WithIcon without casts. The two subclasses differ only in how the
 * picture is filled: from a raw resource decoded to a bitmap, or from an image resource id. Each
 * button closes the dialog after running its listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** Dialogs with a picture, a title, a message and two buttons, built in code. */
public final class StyledDialog {
    /**
     * Holds only the nested builder types, so no instance is made.
     */
    private StyledDialog() {
    }

    /** A dialog whose picture is a raw resource (a PNG). */
    public static class Animated extends Builder<Animated> {
        public Animated(Context context) {
            super(context);
        }

        /**
         * Decodes the whole raw resource as one bitmap and puts it in the picture. If
         * BitmapFactory cannot decode it, it returns null and the picture is left empty. An
         * unknown id fails in openRawResource with Resources.NotFoundException.
         */
        public Animated animation(int rawRes) {
            try (InputStream in = context.getResources().openRawResource(rawRes)) {
                picture.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // decodeStream throws no checked exception, so this IOException can only come from
                // closing the stream. It is rethrown unchecked so the setter keeps its chaining
                // signature.
                throw new UncheckedIOException(e);
            }
            return this;
        }
    }

    /** A dialog whose picture is a drawable or mipmap. */
    public static class WithIcon extends Builder<WithIcon> {
        public WithIcon(Context context) {
            super(context);
        }

        /**
         * Takes a drawable or mipmap id and lets the ImageView load it, with no stream to open or
         * close.
         */
        public WithIcon icon(int res) {
            picture.setImageResource(res);
            return this;
        }
    }

    /** The dialog is made at once and shown by show(); each setter returns the builder's own type. */
    public abstract static class Builder<T extends Builder<T>> {
        /**
         * Kept for the subclasses to reach resources, and for resolving color ids in the setters.
         */
        protected final Context context;
        /**
         * Protected so that Animated and WithIcon can fill it; the constructor makes it the first
         * child of the layout.
         */
        protected final ImageView picture;
        private final TextView title;
        private final TextView message;
        private final Button positive;
        private final Button negative;
        /**
         * Created in the constructor around the layout, so every setter edits views the dialog
         * already holds.
         */
        private final AlertDialog dialog;

        Builder(Context context) {
            this.context = context;
            // 16 dp in pixels. The density is 1.0 on a baseline screen and 2.0 on a double-density
            // one, which gives 32 px; the cast drops any fraction.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            picture = new ImageView(context);
            title = new TextView(context);
            // 20 in setTextSize's default unit, scaled pixels.
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            message = new TextView(context);
            // Vertical padding only, to separate the message from the title above and the button
            // row below.
            message.setPadding(0, padding, 0, padding);
            positive = new Button(context);
            negative = new Button(context);
            // A default, horizontal row; the negative button is added first, so it sits left of
            // the positive one.
            LinearLayout buttons = new LinearLayout(context);
            buttons.addView(negative);
            buttons.addView(positive);
            layout.addView(picture);
            layout.addView(title);
            layout.addView(message);
            layout.addView(buttons);
            // create() builds the dialog without showing it; show() does that later.
            dialog = new AlertDialog.Builder(context).setView(layout).create();
        }

        @SuppressWarnings("unchecked")
        private T self() {
            // This unchecked cast holds when each subclass names itself as T, as Animated and
            // WithIcon do.
            return (T) this;
        }

        public T title(String text) {
            title.setText(text);
            return self();
        }

        public T message(String text) {
            message.setText(text);
            return self();
        }

        /**
         * Takes a color resource id, resolved through ContextCompat.getColor, not a packed ARGB
         * value; an id that names no color makes that lookup throw.
         */
        public T titleColor(int colorRes) {
            title.setTextColor(ContextCompat.getColor(context, colorRes));
            return self();
        }

        public T messageColor(int colorRes) {
            message.setTextColor(ContextCompat.getColor(context, colorRes));
            return self();
        }

        /**
         * Governs dismissing by the back key and by a touch outside; the buttons close the dialog
         * either way, because they call dismiss themselves.
         */
        public T cancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return self();
        }

        public T positiveButton(String text, View.OnClickListener listener) {
            return button(positive, text, listener);
        }

        public T negativeButton(String text, View.OnClickListener listener) {
            return button(negative, text, listener);
        }

        /**
         * Shared by both button setters. Calling it again for the same button replaces the earlier
         * text and listener.
         */
        private T button(Button button, String text, View.OnClickListener listener) {
            button.setText(text);
            // The listener runs first and dismiss comes after, so an exception in the listener
            // leaves the dialog open. The listener is called without a null check, so it must be
            // given.
            button.setOnClickListener(view -> {
                listener.onClick(view);
                dialog.dismiss();
            });
            return self();
        }

        public void show() {
            dialog.show();
        }

        /** Closes the dialog; harmless when it was never shown. */
        public void cancel() {
            dialog.cancel();
        }
    }
}
