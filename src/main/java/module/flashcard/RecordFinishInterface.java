/*
 * Declares one callback, RecordFinish, which takes no arguments and returns nothing.
 */
package module.flashcard;

public interface RecordFinishInterface {
	void RecordFinish();
}
