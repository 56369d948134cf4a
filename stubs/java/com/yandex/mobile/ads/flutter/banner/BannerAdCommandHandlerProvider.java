/*
 * Stand-in for part of the Yandex Mobile Ads SDK, an ad service that no registry serves: the handlers of the BannerAd commands from Dart; commands keeps each one received.
 */
package com.yandex.mobile.ads.flutter.banner;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdCommandHandlerProvider {
    public final List<String> commands = new ArrayList<>();
}
