package uiutil;

/**
 * Marker for ChoiceUI; it holds no constants.
 */
public interface ChoiceConstants {
}
