/*
 * Plain data holder for one spelling word: public String fields for the word, its example, media
 * paths, counts and flags, used directly.
 */
package module.spell;

public class spellBean {
	public String id;
	public String name;
	public String meaning;
	public String example;
	public String exampleExplain;
	public String imagepath;
	public String imageSmall;
	public String audio;
	public String total;
	public String wrong;
	public String correct;
	public String seqNo;
	public String status;
	public String favorite;
	public String session;
	public String totalCount;
	public String isChecked;
	public String success;
	public String coins;
	public String wrongCount;
	public String rightCount;
}
