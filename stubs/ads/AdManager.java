package ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner and interstitial calls. No network is reached: the banner
 * is a plain grey strip that says "Ad" in the place the layout keeps for it, and an interstitial
 * is marked loaded and then used up when shown, with nothing on the screen.
 */
public class AdManager {
	View banner;
	boolean interstitialLoaded;

	public AdManager(Activity activity, ViewGroup place){
		TextView view = new TextView(activity);
		view.setText("Ad");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.LTGRAY);
		view.setTextColor(Color.BLACK);
		view.setVisibility(View.GONE);
		place.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		banner = view;
	}

	public void setShowBanner(boolean show){
		banner.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void loadInterstitial(){
		interstitialLoaded = true;
	}

	public void showInterstitial(){
		if(!interstitialLoaded){ return; }
		interstitialLoaded = false;
	}
}
