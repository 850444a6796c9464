package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.widget.Toast;

public class Market307292 {

	public void runIntent(Context context) {
		String subLink = context.getApplicationContext().getResources().getString(R.string.Market307292_sublink);
		if(IntentLauncher.isAmazonDevice()) {
			String amazonId = IntentLauncher.toAmazonId(subLink);

			// An empty ID opens nothing and shows a toast.
			if(amazonId.length() > 0) {
				IntentLauncher.openMarketUrl(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if(IntentLauncher.usesPackageLookup()) {
			String pkgName = IntentLauncher.findInstalledPackage(context, subLink);
			// A null or empty package name opens nothing and shows no message.
			if(pkgName != null && !pkgName.equals("")) {
				IntentLauncher.openMarketUrl(context, pkgName, pkgName);
			}
		} else {
			String url;
			if(subLink.startsWith("details?") || subLink.startsWith("developer?")) {
				url = "http://play.google.com/store/apps/" + subLink;
			} else if(subLink.startsWith("dev?")) {
				url = "https://play.google.com/store/apps/" + subLink;
			} else {
				url = "http://play.google.com/store/" + subLink;
			}
			IntentLauncher.openMarketUrl(context, "market://" + subLink, url);
		}
	}

}
