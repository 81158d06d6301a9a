/*
 * Minimal iterator over Network.Node values, so callers can walk nodes without casts.
 */
package org.dalmevia.onr.netattack.network;

public interface NodeIterator{
  Network.Node next();
  boolean hasNext(); 
}
