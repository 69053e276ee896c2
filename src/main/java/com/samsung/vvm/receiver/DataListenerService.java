/*
 * Handles incoming data events, messages and connected-node updates for the watch. Events whose
 * logged type is 1 are routed by path. For "/listdata", the map's "msg_key" list goes to the
 * voicemail repository; for "/playback", that list's first element goes to the playback manager.
 * Other paths, event types, messages and node updates are only logged.
 */
package com.samsung.vvm.receiver;

import android.util.Log;

import data.VoiceMailRepository;

import java.util.ArrayList;
import java.util.List;

import m1.g_2;
import m1.h_2;
import m1.l_2;
import m1.m_2;
import m1.o_2;
import m1.p_2;
import m1.u_2;

import playback.PlaybackManager;

/**
 * Listener service
 */

public class DataListenerService extends u_2 {

    @Override
    public void a(final h_2 dataEvents) {
        Log.i("UnifiedVVM_DataListenerService", "onDataChanged : ");

        for (g_2 event : dataEvents) {
            Log.i("UnifiedVVM_DataListenerService", "event type  : " + event.l());
            // Only events whose l() code is 1 are acted on; any other value is logged above and
            // then skipped.
            if (1 == event.l()) {
                final String path = event.f().n().getPath();

                if ("/listdata".equals(path)) {
                    final l_2 dataMap = m_2.a(event.f())
                            .b();
                    Log.i("UnifiedVVM_DataListenerService", "DataMapArray received on watch: "
                            + dataMap);
                    // A null map sends nothing to the repository, and the loop still moves on to
                    // the next event.
                    if (dataMap != null) {
                        VoiceMailRepository.getInstance().onDataReceived(dataMap.e("msg_key"));
                    }
                    // Moves on to the next event, so later events in the same batch
                    // are still handled.
                    continue;
                } else if ("/playback".equals(path)) {
                    final l_2 dataMap = m_2.a(event.f())
                            .b();
                    Log.i("UnifiedVVM_DataListenerService", "DataMap received on watch: "
                            + dataMap);
                    if (dataMap != null) {
                        ArrayList<l_2> list = dataMap.e("msg_key");
                        // Unlike the /listdata path, this path unpacks the list and hands over a
                        // single map.
                        PlaybackManager.getInstance().onPlaybackData(list.get(0));
                    }
                    continue;
                }
            }
        }
    }

    @Override
    public void g(o_2 messageEvent) {
        Log.i("UnifiedVVM_DataListenerService", "onMessageReceived >>>>>>>> ");
    }

    @Override
    public void k(List<p_2> list) {
        Log.i("UnifiedVVM_DataListenerService", "onConnectedNodes ()");
    }
}
