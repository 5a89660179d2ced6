/*
 * Text fields for one chain entry, with its word split into prefix, subWord and suffix pieces.
 */
package module.common.bean;

public class ChainData {
	public String collocation;
	public String meaning;
	public String subWordPrefix;
	public String subWord;
	public String subWordSuffix;
	public String partOfSpeech;
	public String example;
	public String synonym;
	public String sentencePattern;
}
