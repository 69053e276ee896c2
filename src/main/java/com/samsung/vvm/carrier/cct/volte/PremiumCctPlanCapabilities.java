/*
 * Supplies the transcription text shown for a voicemail under this plan: the stored transcription
 * when there is one, otherwise a placeholder chosen by the message's state.
 */
package com.samsung.vvm.carrier.cct.volte;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.SePlanCapability;
import com.samsung.vvm.common.provider.VmailContent;

public class PremiumCctPlanCapabilities extends SePlanCapability
{

   public PremiumCctPlanCapabilities(long accountId)
   {
      super(accountId);
      TAG = "PremiumCctPlanCapabilities";
      mTranscript = true;
   }

   @Override
   public CharSequence getTranscriptionString(Context context, VmailContent.Message msg)
   {
      if (!TextUtils.isEmpty(msg.mTranscription))
         return msg.mTranscription;

      // The checks run in order, so the first match wins; a non-premium fax that did not fail
      // delivery gets the basic-to-premium text, not the fax text.
      int resId = R.string.no_transcription_message_view_text;
      if (msg.isTrxStateInProgress())
         resId = R.string.default_empty_text;
      else if (!msg.isMessageTypePremium() && !msg.isDeliveryFailed())
         resId = R.string.no_transcription_text_basic_to_premium;
      else if (msg.isFaxMessage())
         resId = R.string.transcription_message_for_fax;

      return context.getResources().getText(resId);
   }
}
