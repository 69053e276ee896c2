/*
 * Declares the callbacks through which the cocktail engine is told of user presses, playback
 * lifecycle changes, download retries, errors and dismissal of either the single or the
 * consolidated view.
 */
package com.samsung.vvm.cocktail.engine;

import android.content.Intent;

public interface ICocktailListener {

	public void onUserPress(Intent i);

	public void onPlaybackStarted();
	
	public void onPlaybackCompleted();

	public void onPlayAll();
	
	public void onPlaybackPaused();
	
	public void onPlaybackResumed();

	public void onRetryDownload();

	public void onSingleViewDismiss();

	public void onConsolidatedDismiss();

	public void onError();

	public void onUserRequestDismiss(boolean isConsolidatedView);

    public void onPlayNext();

}
