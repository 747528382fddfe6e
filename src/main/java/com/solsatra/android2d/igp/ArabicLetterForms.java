package com.solsatra.android2d.igp;

/**
 * Holds one letter's shapes. ArabicTextShaper builds a fixed table of these once and picks one
 * field per character based on its neighbours.
 */
final class ArabicLetterForms {
    public char baseLetter;       // the unshaped letter
    public char finalForm;        // used when the previous letter is linked to it and the next one is not
    public char initialForm;      // used when the next letter is linked to it and the previous one is not
    public char medialForm;       // used when both the previous and the next letter are linked to it
    public char isolatedForm;     // used when neither neighbouring letter is linked to it

    public ArabicLetterForms(char baseLetter, char finalForm, char initialForm, char medialForm, char isolatedForm) {
    	this.baseLetter = baseLetter;
    	this.finalForm = finalForm;
    	this.initialForm = initialForm;
    	this.medialForm = medialForm;
    	this.isolatedForm = isolatedForm;
    }
}
