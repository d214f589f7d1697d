/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.gena.CancelReason): why a subscription ended
 * without being asked to. The stand-in ends subscriptions only through
 * SubscriptionCallback.end(), which gives no reason, so there are no values.
 */
package org.teleal.cling.model.gena;

public enum CancelReason {
}
