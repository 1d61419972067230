package com.calvetia;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the variables available for substitution; each carries a string resource that describes
 * it.
 */
public enum BuiltinVariable {
	YEAR("YEAR", R.string.var_desc_year),
	MONTH("MONTH", R.string.var_desc_month),
	MONTH_NAME("MONTH_NAME", R.string.var_desc_month_name),
	DAY_OF_WEEK("DAY_OF_WEEK", R.string.var_desc_dayofweek),
	DAY_OF_WEEK_SHORT("DAY_OF_WEEK_SHORT", R.string.var_desc_dayofweek_short),
	HOUR("HOUR", R.string.var_desc_hour),
	HOUR_OF_DAY("HOUR_OF_DAY", R.string.var_desc_hourofday),
	AMPM("AMPM", R.string.var_desc_ampm),
	MINUTE("MINUTE", R.string.var_desc_minute),
	SECOND("SECOND", R.string.var_desc_second),
	YMD("YMD", R.string.var_desc_ymd),
	YMDHMS("YMDHMS", R.string.var_desc_ymdhms),
	;
	
	private String varName;
    private int descResId;

	private BuiltinVariable(String varName, int descResId) {
		this.varName = varName;
        this.descResId = descResId;
	}
	
	public String getVarName() {
		return varName;
	}

    public int getDescResId() {
        return descResId;
    }
	
	static public List<String> getVarNames() {
		List<String> varNames = new ArrayList<String>();

		for(BuiltinVariable var : values()) {
			varNames.add(var.getVarName());
		}
		
		return varNames;
	}
	
	/**
	 * Exact, case-sensitive match on the name; returns null for unknown or null names.
	 */
	static public BuiltinVariable fromVarName(String varName) {
		for(BuiltinVariable var : values()) {
			if(var.getVarName().equals(varName))
				return var;
		}
		return null;
	}
}
