/*
 * Serializable record of one chosen option's value, option and comment.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import java.io.Serializable;

public class PollResponseOption implements Serializable {
    public String value;
    public String option;
    public String comment;
}
