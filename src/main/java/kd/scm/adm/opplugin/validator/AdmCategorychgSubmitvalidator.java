/*
 * Rejects a category-change submission when the same organisation and supplier already have
 * category/material rows on documents in audit status B. For each entity, it queries those rows
 * and builds a set of category id and material id strings joined together. It then builds the same
 * key for every row on the submitted document. Each match adds that row's name to a single error
 * message.
 */
package kd.scm.adm.opplugin.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description:adm_categorychg提交校验器
 *
 */
public class AdmCategorychgSubmitvalidator extends AbstractValidator {

    @Override
    public void validate() {
        DynamicObjectCollection dyocol;
        Long selectedOrgId;
        Long selectedSupId;
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity rowDataEntity : dataEntities) {
            //选中行的单据信息
            selectedOrgId = rowDataEntity.getDataEntity().getLong("org.id");
            selectedSupId = rowDataEntity.getDataEntity().getLong("supplier.id");
            //数据库中存在该组织和供应商的情况下，是否有未处理的数据(品类和物料组合)
            Set<String> categoryIdSet = new HashSet<>(16);
            //根据当前组织、供应商，以及审批状态查询
            dyocol = QueryServiceHelper.query("adm_categorychg", "org,supplier,initiator,entryentity.category.id category,entryentity.category.name,entryentity.material.id material", new QFilter[]{new QFilter("org.id", "=", selectedOrgId).and(new QFilter("supplier.id", "=", selectedSupId)).and(new QFilter("auditstatus", "=", "B"))});
            //将品类id和物料id通过拼接的方式存入到对应的set中
            for (DynamicObject dyo : dyocol) {
                // The category and material values come from the aliases given in the select list,
                // so they hold ids rather than names.
                String category = dyo.getString("category");
                String material = dyo.getString("material");
                StringBuilder categoryAndMaterial = new StringBuilder();
                if(StringUtils.isNotBlank(category)){
                    categoryAndMaterial.append(category);
                }
                if(StringUtils.isNotBlank(material)){
                    categoryAndMaterial.append(material);
                }
                // The key is the two ids joined with no separator, so category 100 with material
                // 200 gives "100200". A row with neither id gives the empty string.
                categoryIdSet.add(categoryAndMaterial.toString());
            }
            //得到当前选中行单据的信息
            DynamicObject rowData = rowDataEntity.getDataEntity();
            DynamicObjectCollection entryentity = rowData.getDynamicObjectCollection("entryentity");
            StringBuilder msg = new StringBuilder();
            boolean ok = true;
            for (DynamicObject entryData : entryentity) {
                DynamicObject category = entryData.getDynamicObject("category");
                DynamicObject material = entryData.getDynamicObject("material");
                StringBuilder categoryAndMaterial = new StringBuilder();
                if(category != null){
                    // This key is built the same way as the query-side key, so the two sets of
                    // strings can be compared directly.
                    categoryAndMaterial.append(category.getString("id"));
                }
                if(material != null){
                    categoryAndMaterial.append(material.getString("id"));
                }
                // A name is only added when this exact category-and-material combination already
                // exists on a status-B document for this organisation and supplier.
                if (categoryIdSet.contains(categoryAndMaterial.toString())) {
                    // The category name is used when a category is present; otherwise the material
                    // name is used.
                    String categoryname = category != null ? category.getString("name") : material.getString("name");
                    msg.append(categoryname);
                    msg.append(",");
                    ok = false;
                }
            }
            if (!ok) {
                // This removes the trailing comma. It only runs when at least one name was
                // appended, so msg is never empty here.
                msg.deleteCharAt(msg.length() - 1);
                addErrorMessage(rowDataEntity, ResManager.loadResFormat(ResManager.loadKDString("已存在未处理（提交审批）品类[ %1 ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。", "AdmCategorychgSubmitvalidator_1", "scm-adm-opplugin"), "AdmCategorychgSubmitvalidator_1", "scm-adm-opplugin", msg.toString()));
            }
        }

    }


}
