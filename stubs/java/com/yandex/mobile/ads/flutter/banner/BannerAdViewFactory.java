/*
 * Stand-in for part of the Yandex Mobile Ads SDK, an ad service that no registry serves: b hands a command from Dart to its provider and answers it; no ad is served.
 */
package com.yandex.mobile.ads.flutter.banner;

import unnamed.MethodCallInfo;
import unnamed.MethodResultWrapper;

public final class BannerAdViewFactory {

    public static void b(BannerAdCommandHandlerProvider provider, MethodCallInfo call, MethodResultWrapper result) {
        provider.commands.add(call.method);
        result.success(null);
    }
}
