package main;

/**
 * The ad events BOSCore.reportEvent counts.
 */
public interface AdConstants
{
	public static final int AD_EVENT_CLICK = 1;
	public static final int AD_EVENT_VIEW = 2;
}
