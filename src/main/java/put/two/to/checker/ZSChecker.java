/*
 * Validates a loading problem and a proposed solution for it, both given as sectioned text tables,
 * and rejects bad input by failing a Hamcrest assertion. checkProblem reads the vehicle size, the
 * carrier footprints and the packages into instance fields. checkSolution replays each placement
 * line in order on a grid of the vehicle's width by the reported length. It tracks stack heights,
 * top packages and per-column loading limits, then compares the recomputed length and floor area
 * with the reported costs. checkSolution reads the fields set by checkProblem, so checkProblem
 * must run first on the matching problem.
 */
package put.two.to.checker;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.isEmptyString;
import static org.hamcrest.Matchers.lessThanOrEqualTo;
import static org.hamcrest.Matchers.not;
import static put.two.to.checker.Matchers.convertsToBoundedInt;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Ordering;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import put.two.to.Section;
import put.two.to.SectionedData;

public class ZSChecker implements Checker {

    /**
     * Footprint shared by packages that name this carrier; length and width are each parsed within
     * 1..20.
     */
    private static class Carrier {
        final String id;
        final int length;
        final int width;

        Carrier(String id, int length, int width) {
            this.id = id;
            this.length = length;
            this.width = width;
        }
    }

    /**
     * One package line; carr links it to its carrier's footprint, and the two flags are combined
     * in checkSolution to decide whether one pack may rest on another.
     */
    private static class Pack {
        final String id;
        final int seqId;
        final Carrier carr;
        final int height;
        final boolean canBeAbove;
        final boolean canBeBelow;

        Pack(String id, int seqId, Carrier carr, int height, boolean canBeAbove, boolean canBeBelow) {
            this.id = id;
            this.seqId = seqId;
            this.carr = carr;
            this.height = height;
            this.canBeAbove = canBeAbove;
            this.canBeBelow = canBeBelow;
        }
    }

    /**
     * Only the exact strings "0" and "1" are accepted as flags; every flag is checked with hasItem
     * on the key set before get, so the unboxing never sees null.
     */
    private static final Map<String,Boolean> BOOL_FLAGS = new HashMap<String, Boolean>();
    static {
        BOOL_FLAGS.put("0", Boolean.FALSE);
        BOOL_FLAGS.put("1", Boolean.TRUE);
    }


    /**
     * Set by checkProblem and read by checkSolution; they stay unset or hold an earlier problem
     * until checkProblem succeeds.
     */
    int vehicleWidth;
    int vehicleHeight;
    /**
     * Keyed by package id; its size fixes how many placement lines a solution must have.
     */
    Map<String,Pack> packages;



    @Override
    public void checkProblem(SectionedData prob) {
        assertThat("Wrong number of sections in problem definition", prob.getSectionsCount(), is(3));

        // ---vehicle---
        Section sect = prob.get(0);
        assertThat("Wrong number of lines in vehicle description", sect.getLinesCount(), is(1));
        List<String> vehLine = sect.get(0);
        assertThat("Wrong vehicle description columns number", vehLine.size(), is(2));
        assertThat("Invalid vehicle width", vehLine.get(0), convertsToBoundedInt(1, 40));
        vehicleWidth = Integer.parseInt(vehLine.get(0));
        assertThat("Invalid vehicle height", vehLine.get(1), convertsToBoundedInt(1, 40));
        vehicleHeight = Integer.parseInt(vehLine.get(1));

        // ---carriers---
        sect = prob.get(1);
        assertThat("Wrong number of lines in carriers description", sect.getLinesCount(),
                allOf(greaterThanOrEqualTo(1), lessThanOrEqualTo(10)));

        Map<String,Carrier> carriers = new HashMap<String, Carrier>();
        for (int i=0; i<sect.getLinesCount(); i++) {
            List<String> carrLine = sect.get(i);
            assertThat("Wrong carrier description columns number", carrLine.size(), is(3));

            final String carrId = carrLine.get(0);
            assertThat("Missing carrier identifier", carrId, not(isEmptyString()));
            assertThat("Duplicated carrier identifier", carriers.keySet(), not(hasItem(carrId)));

            assertThat("Invalid carrier " + carrId + " length ", carrLine.get(1),
                    convertsToBoundedInt(1, 20));
            final int carrLength = Integer.parseInt(carrLine.get(1));
            assertThat("Invalid carrier " + carrId + " width ", carrLine.get(2),
                    convertsToBoundedInt(1, 20));
            final int carrWidth = Integer.parseInt(carrLine.get(2));

            // The smaller side must fit across the vehicle, so a carrier 30 long and 5 wide passes
            // in a vehicle 10 wide once it is turned.
            assertThat("Carrier " + carrId + " too big for the vehicle", Math.min(carrLength, carrWidth),
                    lessThanOrEqualTo(vehicleWidth));

            carriers.put(carrId, new Carrier(carrId, carrLength, carrWidth));
        }

        // ---packages---
        sect = prob.get(2);
        assertThat("Wrong number of lines in packages description", sect.getLinesCount(),
                allOf(greaterThanOrEqualTo(1), lessThanOrEqualTo(50)));

        packages = new HashMap<String, Pack>();
        HashMultimap<Integer,Pack> packagesBySequenceId = HashMultimap.create();
        for (int i=0; i<sect.getLinesCount(); i++) {
            List<String> packLine = sect.get(i);
            assertThat("Wrong package description columns number", packLine.size(), is(6));

            final String packId = packLine.get(0);
            assertThat("Missing package identifier", packId, not(isEmptyString()));
            assertThat("Duplicated package identifier", packages.keySet(), not(hasItem(packId)));

            assertThat("Invalid sequence number", packLine.get(1), convertsToBoundedInt(1, 20));
            final int seqId = Integer.parseInt(packLine.get(1));

            final String carrId = packLine.get(2);
            assertThat("Unknown carrier id", carriers.keySet(), hasItem(carrId));

            // The upper bound is the vehicle height just parsed, so a single package can never
            // exceed the roof on its own.
            assertThat("Invalid package height", packLine.get(3), convertsToBoundedInt(1, vehicleHeight));
            final int height = Integer.parseInt(packLine.get(3));

            assertThat("Invalid 'above' flag for pack " + packId, BOOL_FLAGS.keySet(), hasItem(packLine.get(4)));
            final boolean canBeAbove = BOOL_FLAGS.get(packLine.get(4));

            assertThat("Invalid 'below' flag for pack " + packId, BOOL_FLAGS.keySet(), hasItem(packLine.get(5)));
            final boolean canBeBelow = BOOL_FLAGS.get(packLine.get(5));

            Pack pack = new Pack(packId, seqId, carriers.get(carrId), height, canBeAbove, canBeBelow);
            packages.put(packId, pack);

            // Groups packages by sequence number only so the set of distinct numbers can be
            // checked below.
            packagesBySequenceId.put(seqId, pack);
        }

        // Sequence numbers start at 1 and are distinct keys here, so count equal to max means they
        // cover 1..max with no gap: {1,2,3} gives 3 == 3, while {1,3} gives 2 != 3.
        assertThat("Non-consecutive values in sequence IDs",
                packagesBySequenceId.keySet().size() == Ordering.natural().max(packagesBySequenceId.keySet()));

    }


    @Override
    public void checkSolution(SectionedData sol) {
        assertThat("Wrong number of sections in solution", sol.getSectionsCount(), is(2));

        // ---solution costs---
        Section sect = sol.get(0);
        assertThat("Wrong number of lines in solution costs description", sect.getLinesCount(), is(1));
        List<String> costsLine = sect.get(0);
        assertThat("Wrong number of columns in costs description", costsLine.size(), is(2));
        assertThat("Invalid cost value", costsLine.get(0), convertsToBoundedInt(1, 1000));
        final int costLength = Integer.parseInt(costsLine.get(0));
        // The area cost has no upper limit other than int range, unlike the length cost capped at
        // 1000.
        assertThat("Invalid cost value", costsLine.get(1), convertsToBoundedInt(1, Integer.MAX_VALUE));
        final int costArea = Integer.parseInt(costsLine.get(1));

        // ---package placement---
        sect = sol.get(1);
        // Every package must be placed exactly once; with the duplicate check below, the ids must
        // match the problem's set.
        assertThat("Wrong number of lines in package placement section", sect.getLinesCount(), is(packages.size()));

        // Grids are indexed [x][y], x across the vehicle width and y along the reported length, so
        // the reported length bounds every placement.
        int[][] heightXY = new int[vehicleWidth][];
        Pack[][] topPackXY = new Pack[vehicleWidth][];
        // Per column x, the y of the last pack put there; a later pack in that column may not sit
        // at a smaller y.
        int[] blockedBehind = new int[vehicleWidth];
        for (int i = 0; i < heightXY.length; i++) {
            heightXY[i] = new int[costLength];
            topPackXY[i] = new Pack[costLength];
        }
        // Starts below every valid sequence number (at least 1), so the first pack always passes
        // the order check.
        int lastSeqId = -1;
        Set<String> placedPackIds = new HashSet<String>();

        int actualCostLength = 0;
        int actualCostArea = 0;

        for (int i=0; i<sect.getLinesCount(); i++) {
            List<String> placeLine = sect.get(i);
            assertThat("Wrong package placement columns number", placeLine.size(), is(4));

            String packId = placeLine.get(0);
            assertThat("Unknown pack ID", packages.keySet(), hasItem(packId));
            assertThat("Duplicated pack ID " + packId, placedPackIds.add(packId));
            Pack pack = packages.get(packId);

            assertThat("Invalid 'rotate' flag for pack " + packId, BOOL_FLAGS.keySet(), hasItem(placeLine.get(1)));
            boolean isRotated = BOOL_FLAGS.get(placeLine.get(1));
            // Rotation swaps the sides: a carrier of length 4 and width 2 occupies 4 across and 2
            // along when rotated.
            final int packPlaceWidth = isRotated ? pack.carr.length : pack.carr.width;
            final int packPlaceLength = isRotated ? pack.carr.width : pack.carr.length;

            assertThat("X placement of " + packId + " beyond vehicle", placeLine.get(2),
                    convertsToBoundedInt(0, vehicleWidth - packPlaceWidth));
            final int packX = Integer.parseInt(placeLine.get(2));

            assertThat("Y placement of " + packId + " beyond declared vehicle length", placeLine.get(3),
                    convertsToBoundedInt(0, costLength - packPlaceLength));
            final int packY = Integer.parseInt(placeLine.get(3));

            // Sequence numbers must be non-decreasing in line order; equal numbers may come in any
            // order.
            assertThat("Pack " + packId + " placed too late", pack.seqId >= lastSeqId);
            lastSeqId = pack.seqId;

            // Every cell under the footprint must have the same top pack as its corner, so a pack
            // resting on two packs, or partly on the floor, fails.
            final Pack belowPack = topPackXY[packX][packY];
            for (int x=0; x<packPlaceWidth; x++) {
                for (int y=0; y<packPlaceLength; y++) {
                    assertThat("Pack " + packId + " hangs out of below pack",
                            belowPack == topPackXY[packX + x][packY + y]);
                }
            }

            // Stacking needs both the new pack's above flag and the lower pack's below flag.
            if (belowPack != null) {
                assertThat("Pack " + packId + " cannot be put above pack " + belowPack.id,
                        pack.canBeAbove && belowPack.canBeBelow);
            } else {
                // increase carrier area only if there's no pack below
                actualCostArea += packPlaceLength * packPlaceWidth;
            }

            for (int x=0; x<packPlaceWidth; x++) {
                for (int y=0; y<packPlaceLength; y++) {
                    // Heights add up per cell, so a pack of height 3 on a stack of 8 in a vehicle
                    // 10 high fails.
                    assertThat("Top of pack " + packId + " above the roof",
                            heightXY[packX + x][packY + y] + pack.height, lessThanOrEqualTo(vehicleHeight));
                }
            }

            // With blockedBehind at 5, a pack at y 3 in that column fails, while one at y 5
            // passes, which allows stacking at the same depth.
            for (int x=0; x<packPlaceWidth; x++) {
                assertThat("No free corridor to put pack " + packId + " in place",
                        packY >= blockedBehind[packX + x]);
            }

            // Done only after all checks pass, so a rejected pack never changes the grids.
            for (int x=0; x<packPlaceWidth; x++) {
                for (int y=0; y<packPlaceLength; y++) {
                    heightXY[packX + x][packY + y] += pack.height;
                    topPackXY[packX + x][packY + y] = pack;
                }
            }

            // Records packY, not its far edge, so later packs may still sit at the same y in these
            // columns.
            for (int x=0; x<packPlaceWidth; x++) {
                blockedBehind[packX + x] = packY;
            }

            // Length cost is the farthest far edge: a pack at y 7 of length 3 makes it at least
            // 10.
            actualCostLength = Math.max(actualCostLength, packY + packPlaceLength);
        }

        // Area cost counts only floor footprints, so a 2 by 3 pack on the floor adds 6 and any
        // pack placed on it adds nothing.
        assertThat("Incorrect reported length part of the cost", costLength, is(actualCostLength));
        assertThat("Incorrect reported area part of the cost", costArea, is(actualCostArea));

    }

}
