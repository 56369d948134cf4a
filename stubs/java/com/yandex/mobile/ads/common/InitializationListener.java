/*
 * Stand-in for part of the Yandex Mobile Ads SDK, an ad service that no registry serves: told when the SDK is initialized.
 */
package com.yandex.mobile.ads.common;

public interface InitializationListener {
}
