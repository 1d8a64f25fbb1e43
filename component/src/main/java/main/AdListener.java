package main;

/**
 * A place on screen that shows ads.
 */
public interface AdListener
{
	public void displayAd(int spot, Ad ad);
}
