/*
 * Marks sample-delivery bills as confirmed and then copies their delivered quantities and arrival
 * dates onto the matching sample exam bills. On the "confirm" operation, endOperationTransaction
 * runs getCfmStatus on each bill's entry rows, stamps the confirm status, user and time, and saves
 * the bill. It then hands every bill to updateAptitudeExam. That method groups entry rows by
 * aptitude id and material id, finds sample exam bills in status "A" for those aptitudes, and
 * overwrites matching rows in one save.
 */
package kd.scm.adm.opplugin.confirm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AdmSampleConfirmOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e){
		// Declares the header confirm fields, the supplier and aptitude link, and the entry dates,
		// material and quantities, because the later steps read or write them on the loaded bills.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("cfmstatus");
		fieldKeys.add("cfm");
		fieldKeys.add("cfmdate");
		fieldKeys.add("supplier");
		fieldKeys.add("aptitudeno");
		fieldKeys.add("entryentity.senddate");
		fieldKeys.add("entryentity.arrivaldate");
		fieldKeys.add("entryentity.testdate");
		e.getFieldKeys().add("entryentity.material");
		e.getFieldKeys().add("entryentity.arrivaldate");
		e.getFieldKeys().add("entryentity.sendqty");//送样数量
		e.getFieldKeys().add("entryentity.qty");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		String operationKey = e.getOperationKey();
		// Other operation keys leave the bills untouched.
		if (StringUtils.equals(operationKey, "confirm")) {
			DynamicObject[] Objs = e.getDataEntities();
			for (DynamicObject obj : Objs) {
				String cfmStatus = getCfmStatus(obj);
				// A null status means the bill has no rows or nothing was sent, so it is neither
				// stamped nor saved.
				if(cfmStatus!=null) {
					obj.set("cfmstatus", cfmStatus);
					obj.set("cfm", RequestContext.get().getUserId());
					obj.set("cfmdate", TimeServiceHelper.now());
					SaveServiceHelper.save(new DynamicObject[] { obj });
				}
			}
			// Runs for every bill, including those that were not stamped above.
			updateAptitudeExam(e.getDataEntities(),null);
		}
	}
	
	/**
	 * Returns "E" when every row's sendqty is at least its qty, "D" when at least one row sent
	 * more than zero, and otherwise null. Example: rows qty 10/sendqty 10 and qty 5/sendqty 2 give
	 * part true and whole false, so "D". Rows with qty 0/sendqty 0 keep whole true and give "E".
	 */
	private String getCfmStatus(DynamicObject obj) {
		DynamicObjectCollection rows =obj.getDynamicObjectCollection("entryentity");
		if(rows==null||rows.size()==0)return null;
		boolean part = false;
		boolean whole = true;
		for(DynamicObject row : rows) {
			BigDecimal qty = row.getBigDecimal("qty");
			BigDecimal sendQty = row.getBigDecimal("sendqty");
			if(part == false && sendQty.compareTo(BigDecimal.ZERO)>0)part=true;
			if(whole == true && sendQty.compareTo(qty)<0)whole=false;
		}
		// Whole is tested first, so a fully sent bill gets "E" even though part is also true.
		if(whole)return "E";
		if(part)return "D";
		return null;
	}
	
    /**
    * 更新样品考察单中实际送样数量、到货日期
    */
    private void updateAptitudeExam(DynamicObject[] objects, String billType) {
        List<Long> aptitudeIds = new ArrayList<>(objects.length);
        // Maps aptitude id to material id to entry row. If a bill repeats a material, the later
        // row wins. If two bills share an aptitude, the later bill's map replaces the earlier one.
        Map<Long, Map<Long, DynamicObject>> mapEntriesOfAptitude = new HashMap<>((int) (objects.length / 0.75));
        for (DynamicObject object : objects) {
            DynamicObject dynamicObject = object.getDynamicObject("aptitudeno");
            if (!Objects.isNull(dynamicObject)) {
                Long aptitudeId = dynamicObject.getLong("id");
                aptitudeIds.add(aptitudeId);
                DynamicObjectCollection entryentity = object.getDynamicObjectCollection("entryentity");
                Map<Long, DynamicObject> mapMaterialOfEntry = new HashMap<>();
                for (DynamicObject row : entryentity) {

                    Long material = row.getLong("material_id");
                    mapMaterialOfEntry.put(material, row);
                }
                mapEntriesOfAptitude.put(aptitudeId, mapMaterialOfEntry);
            }
        }
        // With no linked aptitude, nothing is queried or saved.
        if (aptitudeIds.size() == 0) {
            return;
        }
        QFilter qFilter = new QFilter("aptitudeno", "in", aptitudeIds);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                  RequestContext.get().getTraceId(),  "srm_aptitudeexam",
                "id,issample,hassample",
                new QFilter[]{new QFilter("id", "in", aptitudeIds)}, "id")) {
            // Drops the ids of aptitude exams that are not flagged issample or that already have
            // hassample set. Long values are removed by value.
            dataSet.forEach(row -> {
                boolean hasSample = row.getBoolean("hassample");
                boolean isSample = row.getBoolean("issample");
                if (!isSample || hasSample) {
                    aptitudeIds.remove(row.getLong("id"));
                }
            });
        }

        List<Long> samplePkIds = new ArrayList<>();
        // Collects the ids of sample exam bills whose aptitudeno is in the id list and whose
        // billstatus is "A".
        try (DataSet sampleDataSet = QueryServiceHelper.queryDataSet(  RequestContext.get().getTraceId(), "srm_sampleexam", "id",
                new QFilter[]{qFilter.and(new QFilter("billstatus", "=", "A"))},
                "id")) {
            sampleDataSet.forEach(row -> samplePkIds.add(row.getLong("id")));
        }
        DynamicObject[] sampleExam = BusinessDataServiceHelper.load(samplePkIds.toArray(),EntityMetadataCache.getDataEntityType("srm_sampleexam"));
        for (DynamicObject sample : sampleExam) {
            DynamicObject aptitudeDynamicObject = sample.getDynamicObject("aptitudeno");
            if (!Objects.isNull(aptitudeDynamicObject)) {
                Long aptitudeId = aptitudeDynamicObject.getLong("id");
                DynamicObjectCollection entryentity = sample.getDynamicObjectCollection("entryentity");
                Map<Long, DynamicObject> mapEntryOfMaterial = mapEntriesOfAptitude.get(aptitudeId);
                for (DynamicObject row : entryentity) {
                    Long material = row.getLong("material_id");
                    // Rows are matched by material id, so a material absent from the confirmed
                    // bill keeps its existing values.
                    DynamicObject data = mapEntryOfMaterial.get(material);
                    if (Objects.isNull(data)) {
                        continue;
                    }
                    // 实际送样数量
                    row.set("sendqty", data.getBigDecimal("sendqty"));
                    // 到货日期
                    row.set("arrivaldate", data.getDate("arrivaldate"));
                }
            }
        }
        // All loaded sample exams are saved in one call, including those that had no matching
        // rows.
        SaveServiceHelper.save(sampleExam);
    }

}
