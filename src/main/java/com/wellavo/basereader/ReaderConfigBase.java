/*
 * Declares three yes/no reader settings that a concrete configuration must supply.
 */
package com.wellavo.basereader;

public abstract class ReaderConfigBase {
	public abstract boolean needShare();
	public abstract boolean needDecryption();
	public abstract boolean textSearchAcitivtySlideInUp();
}
