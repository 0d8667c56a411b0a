/*
 * Validates pp problems and their solutions with Hamcrest assertions, each of which throws
 * AssertionError at the first rule broken. checkProblem parses carrier types and packages from a
 * two-section problem and keeps them in carrierTypes and packages. checkSolution then reads a
 * three-section solution of costs, carriers and placements, so it must be called after
 * checkProblem on the same instance. Placements are replayed through Carrier.addPack, which
 * enforces the weight and volume limits and tallies volume by each pack's preferred carrier type.
 * The final loops check those tallies and the reported costs.
 */
package put.two.to.checker;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hamcrest.MatcherAssert;

import put.two.to.Section;
import put.two.to.SectionedData;

public class PPChecker implements Checker
{

    /**
     * Absolute tolerance used both for closeTo comparisons and as slack added to every upper
     * limit, so rounding in parsed decimals does not fail a check.
     */
    public static final double EPS = 1.0e-05;

    private static class CarrierType {

        final String id;
        final double area;
        final double collModHeight;
        final double maxWeight;
        /**
         * Whole number of modules that fit within the maximum height, derived in the constructor.
         */
        final int collModMaxCnt;

        CarrierType(String id, double area, double collModHeight, double collMaxHeight, double maxWeight) {
            this.id = id;
            this.area = area;
            this.collModHeight = collModHeight;
            // Rounds the ratio, then asserts that it was near a whole number. A max of 2.0 with a
            // module of 0.5 gives 4, and 4 × 0.5 = 2.0 passes. A max of 2.1 also gives 4, but 2.0
            // fails. A max below half a module rounds to 0 and fails too, so under the ranges
            // checkProblem enforces an accepted type allows at least one module.
            this.collModMaxCnt = (int)Math.round(collMaxHeight / collModHeight);
            MatcherAssert.assertThat("Collar max height " + collMaxHeight + " is not visible by module height " + collModHeight,
                    collModHeight * collModMaxCnt,
                    org.hamcrest.Matchers.closeTo(collMaxHeight, EPS));
            this.maxWeight = maxWeight;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    private static class Pack {

        final String id;
        final double volume;
        final double weight;
        /**
         * Holds the resolved CarrierType object, not an id, so it keys Carrier's maps by
         * reference. CarrierType does not override equals or hashCode.
         */
        final CarrierType prefCarr;

        Pack(String id, double volume, double weight, CarrierType prefCarr) {
            this.id = id;
            this.volume = volume;
            this.weight = weight;
            this.prefCarr = prefCarr;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    private static class Carrier {

        final String id;
        final CarrierType type;
        /**
         * Module count × area × module height: 3 modules of a type with area 2.0 and height 0.5
         * give 3.0.
         */
        final double volumeLimit;
        /**
         * Packs grouped by preferred type. checkSolution uses it only to require that the carrier
         * is not empty.
         */
        final Multimap<CarrierType, Pack> packsByPrefCarr = HashMultimap.create();
        final Map<CarrierType, Double> volumeByPrefCarr = new HashMap<>();
        double weight;
        double volume;
        /**
         * Largest per-type volume so far and the type that holds it. Per-type totals only grow, so
         * this running maximum equals the maximum of the final totals.
         */
        double maxVolPerPrefCarr;
        CarrierType prefCarrPerVol;

        Carrier(String id, CarrierType type, int modCnt) {
            this.id = id;
            this.type = type;
            this.volumeLimit = modCnt * type.area * type.collModHeight;
        }

        /**
         * Asserts each limit before adding, so a pack that would overflow fails with its id in the
         * message. The weight and volume limits each get EPS of slack.
         */
        void addPack(Pack pack) {
            MatcherAssert.assertThat("Carrier weight exceeded with pack " + pack.id,
                    weight + pack.weight,
                    org.hamcrest.Matchers.lessThanOrEqualTo(type.maxWeight + EPS));
            weight += pack.weight;
            MatcherAssert.assertThat("Carrier volume exceeded with pack " + pack.id,
                    volume + pack.volume,
                    org.hamcrest.Matchers.lessThanOrEqualTo(volumeLimit + EPS));
            volume += pack.volume;
            packsByPrefCarr.put(pack.prefCarr, pack);
            double volByPref = 0.0;
            if (volumeByPrefCarr.containsKey(pack.prefCarr)) {
                volByPref = volumeByPrefCarr.get(pack.prefCarr);
            }
            volByPref += pack.volume;
            // Strict comparison: on a tie, the type that reached that volume first keeps its
            // place.
            if (volByPref > maxVolPerPrefCarr) {
                maxVolPerPrefCarr = volByPref;
                prefCarrPerVol = pack.prefCarr;
            }
            volumeByPrefCarr.put(pack.prefCarr, volByPref);
        }
    }

    /**
     * Filled by checkProblem and read by checkSolution. Each checkProblem call replaces both maps.
     */
    Map<String, CarrierType> carrierTypes;
    Map<String, Pack> packages;

    @Override
    public void checkProblem(SectionedData prob) {
        // Problem layout: section 0 holds 1 to 10 carrier types and section 1 holds 1 to 500
        // packages.
        MatcherAssert.assertThat("Wrong number of sections in problem definition",
                prob.getSectionsCount(),
                org.hamcrest.Matchers.is(2));
        Section sect = prob.get(0);
        MatcherAssert.assertThat("Wrong number of lines in carrier types description",
                sect.getLinesCount(),
                org.hamcrest.Matchers.allOf(
                        org.hamcrest.Matchers.greaterThanOrEqualTo(1),
                        org.hamcrest.Matchers.lessThanOrEqualTo(10)));
        carrierTypes = new HashMap<>();
        for (int i = 0; i < sect.getLinesCount(); i++) {
            List<String> carrTypeLine = sect.get(i);
            MatcherAssert.assertThat("Wrong carrier type description columns number",
                    carrTypeLine.size(),
                    org.hamcrest.Matchers.is(5));
            String carrTypeId = carrTypeLine.get(0);
            MatcherAssert.assertThat("Missing carrier type id",
                    carrTypeId,
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.isEmptyString()));
            // Ids must be unique within the section. Checking before the put keeps a later line
            // from silently replacing an earlier one.
            MatcherAssert.assertThat("Duplicated carrier type id",
                    carrierTypes.keySet(),
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem(carrTypeId)));
            // Each numeric field is range-checked as text before parsing, so the parseDouble after
            // it cannot throw. The lower bounds of 0.1 also keep the later division by module
            // height away from zero.
            MatcherAssert.assertThat("Invalid carrier type " + carrTypeId + " area",
                    carrTypeLine.get(1),
                    Matchers.convertsToBoundedDouble(0.1, 1000.0));
            double carrTypeArea = Double.parseDouble(carrTypeLine.get(1));
            MatcherAssert.assertThat("Invalid carrier type " + carrTypeId + " collar module height",
                    carrTypeLine.get(2),
                    Matchers.convertsToBoundedDouble(0.1, 10.0));
            double collModHeight = Double.parseDouble(carrTypeLine.get(2));
            MatcherAssert.assertThat("Invalid carrier type " + carrTypeId + " max collar height",
                    carrTypeLine.get(3),
                    Matchers.convertsToBoundedDouble(0.1, 40.0));
            double collMaxHeight = Double.parseDouble(carrTypeLine.get(3));
            MatcherAssert.assertThat("Invalid carrier type " + carrTypeId + " max weight",
                    carrTypeLine.get(4),
                    Matchers.convertsToBoundedDouble(0.1, 2000.0));
            double maxWeight = Double.parseDouble(carrTypeLine.get(4));
            carrierTypes.put(carrTypeId, new CarrierType(carrTypeId, carrTypeArea, collModHeight, collMaxHeight, maxWeight));
        }

        sect = prob.get(1);
        MatcherAssert.assertThat("Wrong number of lines in packages description",
                sect.getLinesCount(),
                org.hamcrest.Matchers.allOf(
                        org.hamcrest.Matchers.greaterThanOrEqualTo(1),
                        org.hamcrest.Matchers.lessThanOrEqualTo(500)));
        packages = new HashMap<>();
        for (int i = 0; i < sect.getLinesCount(); i++) {
            List<String> packLine = sect.get(i);
            MatcherAssert.assertThat("Wrong package description columns number",
                    packLine.size(),
                    org.hamcrest.Matchers.is(4));
            String packId = packLine.get(0);
            MatcherAssert.assertThat("Missing package identifier",
                    packId,
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.isEmptyString()));
            MatcherAssert.assertThat("Duplicated package identifier",
                    packages.keySet(),
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem(packId)));
            MatcherAssert.assertThat("Invalid package volume",
                    packLine.get(1),
                    Matchers.convertsToBoundedDouble(0.1, 3000.0));
            double volume = Double.parseDouble(packLine.get(1));
            MatcherAssert.assertThat("Invalid package weight",
                    packLine.get(2),
                    Matchers.convertsToBoundedDouble(0.1, 2000.0));
            double weight = Double.parseDouble(packLine.get(2));
            String carrTypeId = packLine.get(3);
            // The preferred carrier type must be declared in section 0, which is why carrier types
            // are parsed first.
            MatcherAssert.assertThat("Unknown carrier type id",
                    carrierTypes.keySet(),
                    org.hamcrest.Matchers.hasItem(carrTypeId));
            Pack pack = new Pack(packId, volume, weight, carrierTypes.get(carrTypeId));
            packages.put(packId, pack);
        }
    }

    @Override
    public void checkSolution(SectionedData sol) {

        // Solution layout: one costs line with two values, then the carriers, then one placement
        // line per package.
        MatcherAssert.assertThat("Wrong number of sections in solution",
                sol.getSectionsCount(),
                org.hamcrest.Matchers.is(3));
        Section sect = sol.get(0);
        MatcherAssert.assertThat("Wrong number of lines in solution costs description",
                sect.getLinesCount(),
                org.hamcrest.Matchers.is(1));
        List<String> costsLine = sect.get(0);
        MatcherAssert.assertThat("Wrong number of columns in costs description",
                costsLine.size(),
                org.hamcrest.Matchers.is(2));
        // At most one carrier per package, each with an area of at most 1000, bounds the area sum.
        MatcherAssert.assertThat("Invalid cost value",
                costsLine.get(0),
                Matchers.convertsToBoundedDouble(0.1, 1000.0 * packages.size()));
        double costArea = Double.parseDouble(costsLine.get(0));
        // Bounded by the largest area, 1000, times the largest maximum height, 40, which caps any
        // carrier's volume.
        MatcherAssert.assertThat("Invalid cost value",
                costsLine.get(1),
                Matchers.convertsToBoundedDouble(0.1, 1000.0 * 40.0));
        double costMinVolume = Double.parseDouble(costsLine.get(1));

        sect = sol.get(1);
        MatcherAssert.assertThat("Invalid number of lines in carriers description",
                sect.getLinesCount(),
                org.hamcrest.Matchers.allOf(
                        org.hamcrest.Matchers.greaterThanOrEqualTo(1),
                        org.hamcrest.Matchers.lessThanOrEqualTo(packages.size())));
        Map<String, Carrier> carriers = new HashMap<>();
        for (int i = 0; i < sect.getLinesCount(); i++) {
            List<String> carrLine = sect.get(i);
            MatcherAssert.assertThat("Wrong carrier description columns number",
                    carrLine.size(),
                    org.hamcrest.Matchers.is(3));
            String carrId = carrLine.get(0);
            MatcherAssert.assertThat("Missing carrier identifier",
                    carrId,
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.isEmptyString()));
            MatcherAssert.assertThat("Duplicated carrier identifier",
                    carriers.keySet(),
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem(carrId)));
            String carrTypeId = carrLine.get(1);
            MatcherAssert.assertThat("Unknown carrier type id",
                    carrierTypes.keySet(),
                    org.hamcrest.Matchers.hasItem(carrTypeId));
            CarrierType carrType = carrierTypes.get(carrTypeId);
            // The module count must fit the type: from 1 up to the collModMaxCnt computed in
            // CarrierType.
            MatcherAssert.assertThat("Invalid collar modules count",
                    carrLine.get(2),
                    Matchers.convertsToBoundedInt(1, carrType.collModMaxCnt));
            int modCnt = Integer.parseInt(carrLine.get(2));
            carriers.put(carrId, new Carrier(carrId, carrType, modCnt));
        }
        // Area cost is the sum of the carriers' type areas, counted once per carrier: two carriers
        // of area 2.0 and one of 3.5 give 7.5.
        double sumArea = 0.0;
        for (Carrier carr : carriers.values()) {
            sumArea += carr.type.area;
        }
        MatcherAssert.assertThat("Incorrect reported area part of the cost",
                costArea, org.hamcrest.Matchers.closeTo(sumArea, EPS));

        sect = sol.get(2);
        // With exactly one line per package, plus the unknown-id and duplicate checks below, every
        // package is placed exactly once.
        MatcherAssert.assertThat("Wrong number of lines in package placement section",
                sect.getLinesCount(),
                org.hamcrest.Matchers.is(packages.size()));
        Set<String> placedPackIds = new HashSet<>();
        for (int i = 0; i < sect.getLinesCount(); i++) {
            List<String> packLine = sect.get(i);
            MatcherAssert.assertThat("Wrong packages description columns number",
                    packLine.size(),
                    org.hamcrest.Matchers.is(2));
            String packId = packLine.get(0);
            MatcherAssert.assertThat("Unknown pack id",
                    packages.keySet(),
                    org.hamcrest.Matchers.hasItem(packId));
            // Set.add returns false for an id already seen, which fails this boolean assertion.
            MatcherAssert.assertThat("Duplicated pack id " + packId,
                    placedPackIds.add(packId));
            String carrId = packLine.get(1);
            MatcherAssert.assertThat("Unknown carrier id",
                    carriers.keySet(),
                    org.hamcrest.Matchers.hasItem(carrId));
            Carrier carr = carriers.get(carrId);
            // Throws inside addPack as soon as a carrier's weight or volume limit is exceeded.
            carr.addPack(packages.get(packId));
        }
        for (Carrier carr : carriers.values()) {
            MatcherAssert.assertThat("Carrier " + carr.id + " has no packs placed on it",
                    carr.packsByPrefCarr.values(),
                    org.hamcrest.Matchers.not(org.hamcrest.Matchers.empty()));
            // A carrier's type must be the one its packs prefer by volume. If packs preferring A
            // total 5.0 and those preferring its type B total 3.0, then 5.0 > 3.0 + EPS fails and
            // the message names A. When no pack prefers its type, that volume counts as 0.
            double volOfSelCarrType = carr.volumeByPrefCarr.getOrDefault(carr.type, 0.0);
            MatcherAssert.assertThat("Carrier " + carr.id + " should has type " + carr.prefCarrPerVol + " due to larger volume of packs",
                    carr.maxVolPerPrefCarr,
                    org.hamcrest.Matchers.lessThanOrEqualTo(volOfSelCarrType + EPS));
        }
        // Starts at the largest double. The carrier section has at least one line, so the value is
        // always replaced.
        double minVol = Double.MAX_VALUE;
        for (Carrier carr : carriers.values()) {
            // Free space may not exceed one module's volume, or the carrier could do with one
            // module fewer. A limit of 3.0 built from modules of 1.0 that holds 1.5 leaves 1.5
            // free and fails.
            MatcherAssert.assertThat("Carrier " + carr.id + " uses more modules than necessary, empty space too large",
                    carr.volumeLimit - carr.volume,
                    org.hamcrest.Matchers.lessThanOrEqualTo(carr.type.area * carr.type.collModHeight + EPS));
            minVol = Math.min(minVol, carr.volumeLimit);
        }
        // Volume cost is the smallest carrier volume limit, not the smallest used volume.
        MatcherAssert.assertThat("Incorrect reported min volume part of the cost",
                costMinVolume,
                org.hamcrest.Matchers.closeTo(minVol, EPS));
    }
}
