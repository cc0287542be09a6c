/*
 * Supplies fixed reader settings through one shared instance: sharing on, decryption off, and no
 * slide-in-up for the text search activity.
 */
package com.wellavo.dajiareader;

import com.wellavo.basereader.ReaderConfigBase;

public class ReaderConfig extends ReaderConfigBase{
	private static ReaderConfig instance;

	@Override
	public boolean needShare() {
		return true;
	}

	@Override
	public  boolean needDecryption() {
		return false;
	}

	private ReaderConfig(){}

	/**
	 * Created lazily on the first call, after which the same object is returned.
	 */
	public static ReaderConfigBase instance(){
		if(instance == null){
			instance=new ReaderConfig();
		}
		return instance;
	}

	@Override
	public boolean textSearchAcitivtySlideInUp() {
		return false;
	}
}
