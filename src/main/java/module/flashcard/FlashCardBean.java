/*
 * Plain data holder for one flashcard word, with public fields read and written directly; every
 * field but llxWordTypes is a String, including the counters and flags.
 */
package module.flashcard;

import java.util.List;

public class FlashCardBean {
	public String id;
	public String name;
	public String meaning;
	public String example;
	public String exampleExplain;
	public String llxWordId;
	public List<Integer> llxWordTypes;
	public String imagepath;
	public String imageSmall;
	public String audio;
	public String total;
	public String wrong;
	public String correct;
	public String seqNo;
	public String favorite;
	public String paragraph;
	public String paragraphExplain;
	public String paragraphResource;
	public String category;
	public String success;
	public String coins;
	public String bestMatchTime;
	public String localaudio;
	public String audioid;
}
