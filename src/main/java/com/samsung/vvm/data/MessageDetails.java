/*
 * Carries one voicemail message as public fields, filled from a synced DataMap by
 * getDetailsFromMap. The sender photo arrives as an Asset, which loadBitmapFromAsset resolves
 * through the shared Connection's GoogleApiClient and decodes into a downsampled Bitmap. toString
 * dumps every field except the photo for logging.
 */
package com.samsung.vvm.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.samsung.vvm.VmailWear;
import com.samsung.vvm.connection.Connection;
import com.samsung.vvm.utils.WearUtils;

import java.io.IOException;
import java.io.InputStream;

public class MessageDetails
{
    public long mMessageId;
    public long mDate;
    public long mDuration;
    public String mTranscription;
    public String mFrom;
    public int mFlags;
    public int mType;
    public boolean mRead;
    public boolean mIsFax;
    public Bitmap mPhoto;
    public boolean mIsPrivateMessage;
    public boolean mIsDsn;

    private static final String TAG = "UnifiedVVM_VVMWear: MessageDetails";

    /**
     * Overwrites this object's fields and returns it, so callers chain new
     * MessageDetails().getDetailsFromMap(map). Absent keys yield DataMap defaults: 0, false or
     * null.
     */
    public MessageDetails getDetailsFromMap(DataMap map)
    {
        this.mMessageId = map.getLong("mMessageId");
        this.mTranscription = map.getString("mTranscription");
        this.mDate = map.getLong("mDate");
        this.mFrom = map.getString("mFrom");
        this.mDuration = map.getLong("mDuration");
        this.mFlags = map.getInt("mFlags");
        this.mType = map.getInt("mType");
        this.mRead = map.getBoolean("mRead");
        this.mIsFax = map.getBoolean("mIsFax");
        this.mPhoto = MessageDetails.loadBitmapFromAsset(map.getAsset("mPhoto"));
        // The map key here is mIsPrivate, not the field name.
        this.mIsPrivateMessage = map.getBoolean("mIsPrivate");
        this.mIsDsn = map.getBoolean("mIsDsn");
        return this;
    }

    /**
     * Blocks on await() until the descriptor for the asset is fetched; a null asset or null stream
     * gives a null Bitmap, and so does a stream BitmapFactory cannot decode.
     */
    public static Bitmap loadBitmapFromAsset(Asset asset)
    {
       if (asset == null)
       {
           Log.i(TAG,">>>>> Received Image is null <<<<<");
           return null;
       }
        // Get Input stream
        Context context = VmailWear.getAppContext();
        Connection conn = Connection.getInstance(context);
        GoogleApiClient client = conn.getClient();

        DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(client, asset).await();

        InputStream is = result.getInputStream();
        if (is == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = WearUtils.calculateInSampleSize(options, 40, 40);
        try
        {
            return BitmapFactory.decodeStream(is,null,options);
        }
        finally
        {
            // Closing in finally releases the asset stream whether or not decoding succeeds; a
            // close failure is only logged and the decoded Bitmap is still returned.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "Failed to close asset stream", e);
            }
        }
    }

    @Override
    public String toString()
    {
        // Fields are joined with no separator, e.g. id 5 with no transcription gives
        // mMessageId=5mTranscription=null and so on.
        String msgInfo = "";

        msgInfo += "mMessageId=" + this.mMessageId;
        msgInfo += "mTranscription=" + this.mTranscription;
        msgInfo += "mDate=" + this.mDate;
        msgInfo += "mFrom=" + this.mFrom;
        msgInfo += "mDuration=" + this.mDuration;
        msgInfo += "mFlags=" + this.mFlags;
        msgInfo += "mType=" + this.mType;
        msgInfo += "mRead=" + this.mRead;
        msgInfo += "mIsFax=" + this.mIsFax;
        msgInfo += "mIsPrivate=" + this.mIsPrivateMessage;
        msgInfo += "mIsDsn=" + this.mIsDsn;

        return msgInfo;
    }
}
