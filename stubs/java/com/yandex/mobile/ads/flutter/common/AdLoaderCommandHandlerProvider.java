/*
 * Stand-in for part of the Yandex Mobile Ads SDK, an ad service that no registry serves: the handlers of the AdLoader commands from Dart; commands keeps each one received.
 */
package com.yandex.mobile.ads.flutter.common;

import java.util.ArrayList;
import java.util.List;

public final class AdLoaderCommandHandlerProvider {
    public final List<String> commands = new ArrayList<>();
}
