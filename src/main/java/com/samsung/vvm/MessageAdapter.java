/*
 * Feeds voicemail rows to a RecyclerView from the list held by the DataHolder singleton, building
 * one ListItemView per row. Binding fills the name, date, duration and transcription, styles
 * unread messages, and turns an optional contact photo into a round thumbnail using a 100x100
 * circle mask. Row taps are passed to the MessageSelectionListener as the bound position.
 * IDataListener registration is forwarded to the DataHolder.
 */
package com.samsung.vvm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.CircledImageView;

import com.samsung.vvm.data.DataHolder;
import com.samsung.vvm.data.IDataListener;
import com.samsung.vvm.data.MessageDetails;
import com.samsung.vvm.utils.WearUtils;

public class MessageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    MessageSelectionListener mMessageSelectionListener;
    private DataHolder mHolder;

    public MessageAdapter(Context context,
            MessageSelectionListener messageSelectionListener) {
        // Every count and bind reads the DataHolder list at call time; the adapter keeps no list
        // of its own.
        mHolder = DataHolder.getInstance();
        mContext = context;
        mMessageSelectionListener = messageSelectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // viewType is ignored; every row is a new ListItemView.
        return new MessageHolder(new ListItemView(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ListItemView itemView = (ListItemView)holder.itemView;
        TextView mName = itemView.findViewById(R.id.name);
        TextView mDate = itemView.findViewById(R.id.date);
        TextView mDuration = itemView.findViewById(R.id.duration);
        TextView mTranscription = itemView.findViewById(R.id.transcription);

        mName.setText(((MessageDetails) mHolder.getMsgDetails().get(position)).mFrom);
        mDate.setText(WearUtils.getDateFromLong(
                ((MessageDetails) mHolder.getMsgDetails().get(position)).mDate));
        // The stored duration is multiplied by 1000 before formatting, e.g. 42 becomes 42000.
        mDuration.setText(WearUtils.millisToTime(
                ((MessageDetails) mHolder.getMsgDetails().get(position)).mDuration * 1000L));
        mTranscription.setText(
                ((MessageDetails) mHolder.getMsgDetails().get(position)).mTranscription);

        CircledImageView circledImage = itemView.findViewById(R.id.image);
        // Unread messages get a light typeface and black text on all four text fields.
        if (!((MessageDetails) mHolder.getMsgDetails().get(position)).mRead) {
            mName.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            mName.setTextColor(mContext.getResources().getColor(android.R.color.black));
            mDate.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            mDate.setTextColor(mContext.getResources().getColor(android.R.color.black));
            mDuration.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            mDuration.setTextColor(mContext.getResources().getColor(android.R.color.black));
            mTranscription.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            mTranscription.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
        Bitmap photo = ((MessageDetails) mHolder.getMsgDetails().get(position)).mPhoto;
        // Without a photo the image view's drawable is cleared.
        if (photo != null) {
            circledImage.setImageDrawable(new BitmapDrawable(mContext.getResources(),
                    createContactThumbnail(photo)));
        } else {
            circledImage.setImageDrawable(null);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mMessageSelectionListener.onMessageSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHolder.getMsgDetails().size();
    }

    /**
     * Registration is passed straight through to DataHolder; the adapter keeps no reference to the
     * listener.
     */
    public void setListener(IDataListener listener) {
        mHolder.setListener(listener);
    }

    public void removeListener(IDataListener listener) {
        mHolder.removeListener(listener);
    }

    // Scales the photo into a 100x100 bitmap and clips it to a circle
    private Bitmap createContactThumbnail(final Bitmap photo) {

        Bitmap mask = makeCircleMask(100, 100);

        // Width over height; a value above 1 means a landscape photo.
        float origAspect = photo.getWidth() / (float) photo.getHeight();

        final Resources res = mContext.getResources();

        // Landscape photos keep their aspect at height 100, e.g. 200x100 has aspect 2 and scales
        // to 200x100; every other photo is scaled to exactly 100x100.
        final int targetWidth = origAspect > 1 ? Math.round(100 * origAspect) : 100;
        final int targetHeight = 100;

        final Bitmap thumbnail = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(thumbnail);

        final Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setColor(res.getColor(R.color.blue_light));
        final Bitmap imgScaled = Bitmap.createScaledBitmap(photo, targetWidth,
                targetHeight, true);
        // A landscape image is centred horizontally by a negative x offset, e.g. (100-200)/2 =
        // -50, so its middle 100 columns land on the canvas; the y offset is always 0 because the
        // height is 100.
        canvas.drawBitmap(imgScaled, origAspect > 1 ? (100 - imgScaled.getWidth()) / 2 : 0,
                origAspect > 1 ? (100 - imgScaled.getHeight()) / 2 : 0, paint);

        // DST_IN keeps the drawn photo only where the mask has alpha, which cuts away everything
        // outside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);

        return thumbnail;
    }

    /**
     * Draws a filled circle with radius half the width, centred in the bitmap; only its alpha
     * matters to the DST_IN step in createContactThumbnail.
     */
    private Bitmap makeCircleMask(int mediumImageWidth, int mediumImageHeight) {
        Bitmap roundBitmap = Bitmap.createBitmap(mediumImageWidth,
                mediumImageHeight, Bitmap.Config.ARGB_8888);

        Canvas circleCanvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(mContext.getResources().getColor(R.color.blue_light));

        circleCanvas.drawCircle((float) mediumImageWidth / 2,
                (float) mediumImageHeight / 2, (float) mediumImageWidth / 2,
                paint);
        return roundBitmap;
    }

    /**
     * Implemented by the adapter's owner to react to a row tap, given that row's index.
     */
    interface MessageSelectionListener {
        void onMessageSelected(int position);
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        public MessageHolder(View itemView) {
            super(itemView);
        }
    }
}
