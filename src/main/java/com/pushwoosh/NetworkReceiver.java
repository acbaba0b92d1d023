/*
 * On a connectivity broadcast with a connected active network, fetches a request list from the dao
 * and sends each entry through the request manager. Each send's callback then decides whether to
 * call the dao with that request's key.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;
import com.pushwoosh.internal.network.h;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
		{
			return;
		}
		final NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, ends here and leaves the list for a later
		// broadcast.
		if(activeNetworkInfo == null || !activeNetworkInfo.isConnected())
		{
			return;
		}

		// Resend stored requests once the device is connected again
		final h dao = com.pushwoosh.a.y.d();
		final List<a> requests = dao.a();
		if(requests.isEmpty())
		{
			return;
		}

		final RequestManager requestManager = NetworkModule.getRequestManager();
		// Without a request manager nothing is sent.
		if(requestManager == null)
		{
			return;
		}

		for(final a request : requests)
		{
			requestManager.sendRequest(request, result ->
			{
				if(!result.isSuccess())
				{
					// Only a failure whose exception is a b skips the dao call; successes and all
					// other failures reach it.
					if(result.getException() instanceof b)
					{
						return;
					}
				}
				dao.a(request.a());
			});
		}
	}
}
