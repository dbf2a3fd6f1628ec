/*
 * A section list entry: the header constructor takes a title and an isMore flag, while the other
 * wraps a data object and leaves isMore false.
 */
package cn.prironor.app.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class MySection extends SectionEntity<Object> {
    private boolean isMore;
    public MySection(boolean isHeader,String name,boolean isMore){
        super(isHeader,name);
        this.isMore= isMore;
    }
    public MySection(Object o) {
        super(o);
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }
}
