/*
 * Contract for searching knowledge, loading it page by page, and loading its labels.
 */
package com.obbetia.engineer.logic.knowledge;

import com.hysd.android.platform.base.logic.ILogic;

public interface IKnowledgeLogic extends ILogic {
    void searchKnowledge(String data);

    void loadKnowledge(int index);

    void loadLable();
}
