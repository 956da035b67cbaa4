/*
 * Declares an activity that adds nothing and inherits all its behaviour from Capacitor's
 * BridgeActivity.
 */
package in.lorvolix.archerytms;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
