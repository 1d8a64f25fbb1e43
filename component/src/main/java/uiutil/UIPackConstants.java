package uiutil;

/**
 * Marker shared by every UIPack and by the classes that find their media through one. It holds
 * no constants: names inherited here would clash with the other constant interfaces.
 */
public interface UIPackConstants {
}
