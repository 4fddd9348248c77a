// Stand-in for Tapjoy's TJActionRequest: a purchase or reward the content asks the app for; the
// stand-in content never asks.
package com.tapjoy;

public interface TJActionRequest {
}
