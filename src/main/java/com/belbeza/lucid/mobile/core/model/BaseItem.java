package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for Item implementations.
 */
public abstract class BaseItem extends BaseModel implements Item {

	public static final String NAME_FIELD = "name";

	/** The type of this item. */
	public final byte itemType;

	/**
	 * Creates a new instance of BaseItem.
	 * @param type the item type.
	 */
	public BaseItem(final byte type) {
		super();
		// itemType has no DatabaseField annotation, so it is never stored. Each subclass
		// constructor fixes it for every instance.
		itemType = type;
	}

	@DatabaseField(columnName = NAME_FIELD)
	public String name;

	@Override
	public byte getItemType() {
		return itemType;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the item's name.
	 * @param name the new name value.
	 */
	public void setName(final String name) {
		this.name = name;
	}

}
