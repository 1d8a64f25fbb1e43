package component;

import main.Oscar;

import uiutil.Icon;

/**
 * An icon drawn for a value: kind 1 shows a warning level, kind 2 an idle time in minutes.
 */
class PaintedIcon extends Icon {
	private int kind;

	PaintedIcon(int width, int height, int kind) {
		super(width, height);
		this.kind = kind;
	}

	public void set(int value) {
		if (kind == 1)
			setImage(Oscar.images.evilIcon(value, this, true));
		else
			setImage(Oscar.images.idleIcon(value, this, true));
	}
}
