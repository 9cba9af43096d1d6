/*
 * Shared result of both knowledge requests: the list request fills knowledgeItems and the tag
 * request fills tags.
 */
package com.obbetia.engineer.api.knowledge.data;

import com.obbetia.engineer.bean.knowledge.KnowledgeItem;
import com.obbetia.engineer.api.base.CommonResult;

import java.util.List;

public class KnowledgeGetListResult extends CommonResult {

    public List<KnowledgeItem> knowledgeItems;
    public List<String> tags;
}
