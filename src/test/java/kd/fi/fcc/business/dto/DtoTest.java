/*
 * Tests which fields the equality of two key types uses, by looking the keys up in hash maps.
 * Records must group by organization and book type whatever their book. Cached voucher types must
 * be found by voucher type and organization whatever the book type and period.
 */
package kd.fi.fcc.business.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DtoTest {
    @Test
    void reverseRecordsAreFiledByOrganizationAndBookTypeAlone() {
        ReverseGroupCollection collection = new ReverseGroupCollection();
        file(collection, 1L, 2L, 10L);
        file(collection, 1L, 2L, 11L);
        file(collection, 1L, 3L, 10L);
        Map<ReverseParamGroupKey, List<ReverseDTO>> groups = collection.getParamGroupKeyMap();
        assertEquals(2, groups.size());
        // A key with book 99, which no record has, still finds the group of two, so the book id
        // must not count in equals and hashCode.
        assertEquals(2, groups.get(key(1L, 2L, 99L)).size());
        assertEquals(1, groups.get(key(1L, 3L, 10L)).size());
    }

    @Test
    void voucherTypeKeysDifferingOutsideTypeAndOrganizationFindOneEntry() {
        Map<VoucherTypeCacheKey, String> cache = new HashMap<>();
        cache.put(voucherKey(5L, 2L), "cached");
        // This lookup key differs from the stored one in both book type and period.
        assertEquals("cached", cache.get(voucherKey(5L, 3L)));
        VoucherTypeCacheKey otherOrg = voucherKey(5L, 2L);
        otherOrg.setOrgId(2L);
        assertEquals(null, cache.get(otherOrg));
    }

    private static void file(ReverseGroupCollection collection, Long orgId, Long bookTypeId, Long bookId) {
        ReverseDTO dto = new ReverseDTO();
        dto.setOrgId(orgId);
        dto.setBookTypeId(bookTypeId);
        dto.setBookId(bookId);
        // The helper files records straight into the map the collection returns, so the test
        // expects getParamGroupKeyMap to give the collection's own map, not a copy.
        collection.getParamGroupKeyMap().computeIfAbsent(key(orgId, bookTypeId, bookId), k -> new ArrayList<>()).add(dto);
    }

    private static ReverseParamGroupKey key(Long orgId, Long bookTypeId, Long bookId) {
        ReverseParamGroupKey key = new ReverseParamGroupKey();
        key.setOrgId(orgId);
        key.setBookTypeId(bookTypeId);
        key.setBookId(bookId);
        return key;
    }

    private static VoucherTypeCacheKey voucherKey(long voucherTypeId, Long bookTypeId) {
        VoucherTypeCacheKey key = new VoucherTypeCacheKey();
        key.setVoucherTypeId(voucherTypeId);
        key.setOrgId(1L);
        key.setBookTypeId(bookTypeId);
        // The period is set equal to the book type, so two keys built here always differ in both
        // fields or in neither.
        key.setPeriodId(bookTypeId);
        return key;
    }
}
