/* Stand-in for a purchase of Google's in-app billing v3 helper (see IabHelper); the stand-in never has one. */
package com.googleinappbilling.util;

public class Purchase {
}
