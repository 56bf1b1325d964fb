/*
 * Serializable holder for one answer to a question: the chosen options, a comment and a free
 * value. isEmpty reports whether the answer holds any real content.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PollResponse implements Serializable {
    public List<PollResponseOption> options = new ArrayList<>();
    public String comment;
    public String value;

    public boolean isEmpty() {

        List<PollResponseOption> selectedOptions = new ArrayList<>();

        for (int i = 0; i < this.options.size(); i++) {
            PollResponseOption option = this.options.get(i);

            // An option counts as chosen when its option or its value is non-empty; a comment on
            // an option alone does not count. For example, one entry with option "" and value
            // null, plus a null comment and value, makes isEmpty return true.
            if (((option.option != null && !option.option.isEmpty()) ||
                    (option.value != null && !option.value.isEmpty()))) {
                selectedOptions.add(option);
            }
        }

        if (
            (this.comment == null || this.comment.isEmpty())
            && (this.value == null || this.value.isEmpty())
            && (selectedOptions.size() == 0)
        ) {
            return true;
        }

        return false;
    }
}
