package com.calvetia.enums;

/**
 * This Enum is defined about an answer, if review is request or not.
 * The value indicate that review is requested or not.
 *
 */
public enum AnswerOfReviewRequest {
	/**
	 * The value indicate that review is requested.
	 */
	YES("1"),
	
	/**
	 * The value indicate that review is not requested.
	 */
	NO("2"),
	
	/**
	 * The value indicate that review will be request later.
	 */
	LATER("3");
	
    private String code;

    /**
     * Each constant carries a fixed string code, exposed through code(), which is the value other
     * code stores or compares rather than the constant name.
     */
    private AnswerOfReviewRequest(String code) {
        this.code = code;
    }
    
    public String code(){
        return this.code;
    }
}
