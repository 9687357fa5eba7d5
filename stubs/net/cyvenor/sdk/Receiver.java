// Stand-in for the offer-wall SDK's Receiver (the SDK is not here): the app's side of an offer.
package net.cyvenor.sdk;

public interface Receiver {
	boolean retrieve(int unique, Offer offer);

	boolean finalizeOnError(Offer offer);
}
