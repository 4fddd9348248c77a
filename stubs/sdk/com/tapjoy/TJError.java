// Stand-in for Tapjoy's TJError: why a placement request failed; the stand-in requests do not fail.
package com.tapjoy;

public class TJError {
    TJError() {
    }
}
