/*
 * Holds fixed lookup tables: int arrays of attribute ids, and int constants that are positions
 * within those arrays. No methods run. Static initialization builds each array once, when the
 * class is first initialized, and the index constants need no initialization at all. A caller
 * pairs an array with a position, so attrIdsPrimary[6] yields 0x7f040141. The same id often sits
 * at different positions in different arrays, so a position only has meaning against the array it
 * was counted in.
 */
package app.resources;

// Styleable attribute id arrays and the attribute indexes into them.
public abstract class StyleableIds {

    /**
     * Twenty-nine ids in ascending order, so valid positions run from 0 to 28, and position 28
     * holds 0x7f0404ba. To count a position, take eight entries per source line: 0x7f0401a9 is the
     * fifth entry on the second line, so its position is 8 + 4 = 12. Inserting or removing an
     * entry moves every later entry by one. Any position counted against this array would then
     * read a neighbouring id. The final modifier fixes only the array reference, so the elements
     * stay writable, and a write would be seen by every reader of this shared array.
     */
    public static final int[] attrIdsPrimary =
            {0x7f040050,0x7f040057,0x7f040058,0x7f04013e,0x7f04013f,0x7f040140,0x7f040141,0x7f040142
            ,0x7f040143,0x7f04016c,0x7f040186,0x7f040187,0x7f0401a9,0x7f040227,0x7f04022f,0x7f040235
            ,0x7f040236,0x7f04023a,0x7f040248,0x7f040261,0x7f0402e3,0x7f040364,0x7f04039b,0x7f0403af
            ,0x7f0403b0,0x7f040427,0x7f04042b,0x7f0404ac,0x7f0404ba};
    /**
     * Holds one id, so 0 is its only valid position, and any other index throws
     * ArrayIndexOutOfBoundsException. The same id, 0x010100b3, is also the first entry of
     * attrIdsI2, attrIdsN3 and attrIdsE5, so position 0 reads it in each of those too.
     */
    public static final int[] androidBackgroundAttrs =
            {0x010100b3};
    /**
     * One id, 0x0101013f, readable only at position 0. It is also the first entry of attrIdsTZero.
     * It sits at position 11 in attrIdsD2 and attrIdsG2 but at position 9 in attrIdsE2, so a
     * position found for it in one table cannot be reused in another.
     */
    public static final int[] androidVisibilityAttrs =
            {0x0101013f};
    /**
     * Has length 0, so every read throws ArrayIndexOutOfBoundsException, position 0 included, and
     * a loop bounded by its length runs no times. The index constants equal to 0 below are
     * therefore valid for every non-empty table here but never for this one or for emptyAttrIdsZ.
     */
    public static final int[] emptyAttrIds =
            {};

    /**
     * Each constant from here on is a position within some array, not an id, and the values run
     * from 0 to 73. Each is a static final int set to a literal, so the compiler copies the number
     * into every class that uses it. A changed value therefore reaches those classes only when
     * they are recompiled. Reading one of these constants also does not cause this class or its
     * arrays to be initialized.
     */
    public static final int indexA0 = 6;
    /**
     * A value of 28 stays in range only for arrays of at least 29 entries. In attrIdsPrimary it is
     * the last position and reads 0x7f0404ba, while the same read on the six-entry
     * attrIdsSecondary throws.
     */
    public static final int indexA1 = 28;
    /**
     * Values repeat across names: indexA2 here and indexA4 two lines down are both 1. Two
     * constants being equal therefore says nothing about whether they are counted against the same
     * array.
     */
    public static final int indexA2 = 1;
    public static final int indexA3 = 4;
    public static final int indexA4 = 1;
    public static final int indexA6 = 0;
    public static final int indexA7 = 0;
    public static final int indexA8 = 8;
    /**
     * A value of 60 needs a table of 61 or more entries. attrIdsL3, with 67 entries, and
     * attrIdsR8, with 74, are long enough, but most tables in this class are far shorter and would
     * throw.
     */
    public static final int indexA9 = 60;
    public static final int indexB0 = 7;
    public static final int indexB1 = 29;
    public static final int indexB3 = 5;
    public static final int indexB4 = 2;
    public static final int indexB7 = 1;
    public static final int indexB8 = 9;
    public static final int indexB9 = 61;
    public static final int indexC0 = 8;
    public static final int indexC1 = 30;
    public static final int indexC3 = 6;
    public static final int indexC4 = 3;
    public static final int indexC7 = 2;
    public static final int indexC8 = 10;
    public static final int indexC9 = 64;
    public static final int indexD0 = 9;
    public static final int indexD1 = 31;
    public static final int indexD4 = 4;
    public static final int indexD7 = 3;
    public static final int indexD8 = 11;
    public static final int indexD9 = 65;
    public static final int indexE0 = 10;
    public static final int indexE1 = 32;
    public static final int indexE3 = 0;
    public static final int indexE4 = 5;
    public static final int indexE6 = 0;
    public static final int indexE7 = 4;
    public static final int indexE8 = 12;
    public static final int indexE9 = 66;
    public static final int indexF0 = 11;
    public static final int indexF1 = 33;
    public static final int indexF3 = 1;
    public static final int indexF4 = 6;
    public static final int indexF5 = 1;
    public static final int indexF6 = 1;
    public static final int indexF7 = 5;
    public static final int indexF8 = 13;
    public static final int indexF9 = 67;
    /**
     * The single-letter names from indexG to indexZ count up by one from 0 to 19. Together they
     * cover the first twenty positions of a table in order.
     */
    public static final int indexG = 0;
    public static final int indexG0 = 12;
    public static final int indexG1 = 34;
    public static final int indexG3 = 2;
    public static final int indexG4 = 7;
    public static final int indexG5 = 2;
    public static final int indexG6 = 2;
    public static final int indexG7 = 6;
    public static final int indexG8 = 14;
    public static final int indexG9 = 68;
    public static final int indexH = 1;
    public static final int indexH0 = 13;
    public static final int indexH1 = 35;
    public static final int indexH3 = 3;
    /**
     * The constants ending in 4 do not rise steadily: indexG4 is 7, this one jumps to 11, and
     * indexK4 further down drops back to 0. A value has to be read from its own line, not worked
     * out from the names around it.
     */
    public static final int indexH4 = 11;
    public static final int indexH5 = 3;
    public static final int indexH6 = 3;
    public static final int indexH7 = 7;
    public static final int indexH8 = 15;
    public static final int indexH9 = 69;
    public static final int indexI = 2;
    public static final int indexI0 = 14;
    public static final int indexI1 = 36;
    public static final int indexI3 = 4;
    public static final int indexI4 = 12;
    public static final int indexI5 = 4;
    public static final int indexI6 = 4;
    public static final int indexI7 = 8;
    public static final int indexI8 = 16;
    public static final int indexI9 = 70;
    public static final int indexJ = 3;
    public static final int indexJ0 = 15;
    public static final int indexJ1 = 37;
    public static final int indexJ3 = 5;
    public static final int indexJ5 = 5;
    public static final int indexJ6 = 5;
    public static final int indexJ7 = 9;
    public static final int indexJ8 = 17;
    public static final int indexJ9 = 71;
    public static final int indexK = 4;
    public static final int indexK0 = 16;
    public static final int indexK1 = 39;
    public static final int indexK3 = 6;
    public static final int indexK4 = 0;
    public static final int indexK5 = 6;
    public static final int indexK6 = 6;
    public static final int indexK7 = 10;
    public static final int indexK8 = 18;
    public static final int indexK9 = 72;
    public static final int indexL = 5;
    public static final int indexL0 = 17;
    public static final int indexL1 = 40;
    public static final int indexL3 = 7;
    public static final int indexL4 = 1;
    public static final int indexL5 = 7;
    public static final int indexL6 = 7;
    public static final int indexL7 = 11;
    public static final int indexL8 = 19;
    /**
     * 73 is the largest value in this block. It stays in range only for arrays of 74 or more
     * entries. In attrIdsR8, which has exactly 74, it reads the last entry, 0x7f04042e.
     */
    public static final int indexL9 = 73;
    public static final int indexM = 6;
    public static final int indexM0 = 18;
    public static final int indexM1 = 41;
    public static final int indexM3 = 8;
    public static final int indexM4 = 2;
    public static final int indexM5 = 8;
    public static final int indexM6 = 8;
    public static final int indexM7 = 12;
    public static final int indexM8 = 20;
    public static final int indexN = 7;
    public static final int indexN0 = 19;
    public static final int indexN3 = 9;
    public static final int indexN4 = 3;
    public static final int indexN5 = 9;
    public static final int indexN6 = 9;
    public static final int indexN7 = 13;
    public static final int indexN8 = 21;
    /**
     * The constants ending in 9 run from 60 at indexA9 to 73 at indexL9, and from 34 at indexa9 to
     * 59 at indexz9. Yet this one, indexO9 and indexP9 are 0, 1 and 2, which again shows that the
     * names give no ordering of values.
     */
    public static final int indexN9 = 0;
    public static final int indexO = 8;
    public static final int indexO0 = 20;
    public static final int indexO2 = 0;
    public static final int indexO3 = 10;
    public static final int indexO4 = 4;
    public static final int indexO5 = 10;
    public static final int indexO7 = 14;
    public static final int indexO8 = 22;
    public static final int indexO9 = 1;
    public static final int indexP = 9;
    public static final int indexP0 = 21;
    public static final int indexP1 = 0;
    public static final int indexP2 = 1;
    public static final int indexP3 = 11;
    public static final int indexP4 = 6;
    public static final int indexP5 = 11;
    public static final int indexP6 = 0;
    public static final int indexP7 = 15;
    public static final int indexP8 = 23;
    public static final int indexP9 = 2;
    public static final int indexQ = 10;
    public static final int indexQ0 = 23;
    public static final int indexQ1 = 1;
    public static final int indexQ3 = 12;
    public static final int indexQ4 = 7;
    public static final int indexQ5 = 12;
    public static final int indexQ6 = 1;
    public static final int indexQ7 = 16;
    public static final int indexQ8 = 24;
    public static final int indexR = 11;
    public static final int indexR1 = 2;
    public static final int indexR3 = 13;
    public static final int indexR4 = 8;
    public static final int indexR5 = 13;
    public static final int indexR6 = 2;
    public static final int indexR7 = 17;
    public static final int indexR8 = 25;
    public static final int indexS = 12;
    public static final int indexS2 = 0;
    public static final int indexS3 = 14;
    public static final int indexS4 = 9;
    public static final int indexS5 = 14;
    public static final int indexS6 = 3;
    public static final int indexS7 = 18;
    public static final int indexS8 = 26;
    public static final int indexT = 13;
    public static final int indexT1 = 0;
    public static final int indexT3 = 15;
    public static final int indexT4 = 10;
    public static final int indexT5 = 15;
    public static final int indexT6 = 4;
    public static final int indexT7 = 19;
    public static final int indexT8 = 27;
    public static final int indexU = 14;
    public static final int indexU0 = 3;
    public static final int indexU1 = 1;
    public static final int indexU3 = 16;
    public static final int indexU5 = 16;
    public static final int indexU6 = 5;
    public static final int indexU7 = 20;
    public static final int indexU8 = 28;
    public static final int indexV = 15;
    public static final int indexV3 = 19;
    public static final int indexV5 = 17;
    public static final int indexV6 = 6;
    public static final int indexV7 = 21;
    public static final int indexV8 = 29;
    public static final int indexW = 16;
    public static final int indexW0 = 0;
    public static final int indexW1 = 0;
    public static final int indexW3 = 20;
    public static final int indexW5 = 18;
    public static final int indexW6 = 9;
    public static final int indexW7 = 22;
    public static final int indexW8 = 30;
    public static final int indexX = 17;
    public static final int indexX1 = 1;
    public static final int indexX2 = 0;
    public static final int indexX3 = 21;
    public static final int indexX4 = 0;
    public static final int indexX5 = 19;
    public static final int indexX6 = 10;
    public static final int indexX7 = 23;
    public static final int indexX8 = 31;
    public static final int indexY = 18;
    public static final int indexY1 = 2;
    public static final int indexY2 = 1;
    public static final int indexY4 = 1;
    public static final int indexY5 = 20;
    public static final int indexY7 = 24;
    public static final int indexY8 = 32;
    public static final int indexZ = 19;
    public static final int indexZ0 = 0;
    public static final int indexZ2 = 2;
    public static final int indexZ3 = 0;
    public static final int indexZ5 = 21;
    public static final int indexZ6 = 2;
    public static final int indexZ7 = 25;
    public static final int indexZ8 = 33;
    public static final int indexa0 = 20;
    public static final int indexa1 = 1;
    public static final int indexa2 = 0;
    public static final int indexa4 = 1;
    public static final int indexa5 = 0;
    public static final int indexa6 = 22;
    public static final int indexa7 = 3;
    public static final int indexa8 = 26;
    public static final int indexa9 = 34;
    public static final int indexb0 = 21;
    public static final int indexb1 = 3;
    public static final int indexb2 = 1;
    public static final int indexb4 = 2;
    public static final int indexb5 = 1;
    public static final int indexb6 = 23;
    public static final int indexb7 = 4;
    public static final int indexb9 = 35;
    public static final int indexc0 = 22;
    public static final int indexc1 = 4;
    public static final int indexc2 = 2;
    public static final int indexc4 = 3;
    public static final int indexc6 = 24;
    public static final int indexc7 = 5;
    public static final int indexc8 = 0;
    public static final int indexc9 = 36;
    public static final int indexd0 = 23;
    public static final int indexd1 = 5;
    public static final int indexd2 = 3;
    public static final int indexd6 = 25;
    public static final int indexd7 = 6;
    public static final int indexd8 = 1;
    public static final int indexd9 = 37;
    public static final int indexe0 = 24;
    public static final int indexe1 = 6;
    public static final int indexe2 = 4;
    public static final int indexe4 = 1;
    public static final int indexe5 = 0;
    public static final int indexe6 = 26;
    public static final int indexe8 = 2;
    public static final int indexe9 = 38;
    public static final int indexf0 = 25;
    public static final int indexf1 = 7;
    public static final int indexf2 = 5;
    public static final int indexf4 = 2;
    public static final int indexf5 = 1;
    public static final int indexf6 = 27;
    public static final int indexf8 = 3;
    public static final int indexf9 = 39;
    public static final int indexg0 = 26;
    public static final int indexg1 = 8;
    public static final int indexg2 = 6;
    public static final int indexg4 = 3;
    public static final int indexg5 = 2;
    public static final int indexg6 = 28;
    public static final int indexg8 = 4;
    public static final int indexg9 = 40;
    public static final int indexh1 = 9;
    public static final int indexh2 = 7;
    public static final int indexh4 = 4;
    public static final int indexh6 = 31;
    public static final int indexh7 = 0;
    public static final int indexh8 = 5;
    public static final int indexh9 = 41;
    public static final int indexi0 = 1;
    public static final int indexi1 = 10;
    public static final int indexi2 = 8;
    public static final int indexi4 = 5;
    public static final int indexi5 = 0;
    public static final int indexi6 = 32;
    public static final int indexi7 = 1;
    public static final int indexi8 = 6;
    public static final int indexi9 = 42;
    public static final int indexj0 = 2;
    public static final int indexj1 = 11;
    public static final int indexj2 = 9;
    public static final int indexj4 = 7;
    public static final int indexj5 = 1;
    public static final int indexj6 = 33;
    public static final int indexj7 = 2;
    public static final int indexj8 = 7;
    public static final int indexj9 = 43;
    public static final int indexk0 = 3;
    public static final int indexk1 = 12;
    public static final int indexk2 = 10;
    public static final int indexk4 = 8;
    public static final int indexk5 = 2;
    public static final int indexk6 = 34;
    public static final int indexk7 = 3;
    public static final int indexk8 = 8;
    public static final int indexk9 = 44;
    /**
     * The lowercase single-letter names from indexl to indext count from 0 to 8. Further down,
     * indexw, indexx and indexy start again at 0, 1 and 2.
     */
    public static final int indexl = 0;
    public static final int indexl0 = 4;
    public static final int indexl1 = 13;
    public static final int indexl2 = 11;
    public static final int indexl4 = 9;
    public static final int indexl6 = 35;
    public static final int indexl7 = 4;
    public static final int indexl8 = 9;
    public static final int indexl9 = 45;
    public static final int indexm = 1;
    public static final int indexm0 = 5;
    public static final int indexm1 = 14;
    public static final int indexm2 = 12;
    public static final int indexm4 = 10;
    public static final int indexm7 = 5;
    public static final int indexm8 = 10;
    public static final int indexm9 = 46;
    public static final int indexn = 2;
    public static final int indexn0 = 6;
    public static final int indexn1 = 15;
    public static final int indexn2 = 13;
    public static final int indexn5 = 0;
    public static final int indexn7 = 6;
    public static final int indexn8 = 12;
    public static final int indexn9 = 47;
    public static final int indexo = 3;
    public static final int indexo0 = 7;
    public static final int indexo1 = 16;
    public static final int indexo2 = 14;
    public static final int indexo4 = 0;
    public static final int indexo5 = 1;
    public static final int indexo7 = 7;
    public static final int indexo8 = 14;
    public static final int indexo9 = 48;
    public static final int indexp = 4;
    public static final int indexp0 = 8;
    public static final int indexp1 = 17;
    public static final int indexp2 = 15;
    public static final int indexp3 = 0;
    public static final int indexp4 = 1;
    public static final int indexp5 = 2;
    public static final int indexp7 = 8;
    public static final int indexp9 = 49;
    public static final int indexq = 5;
    public static final int indexq0 = 9;
    public static final int indexq1 = 18;
    public static final int indexq2 = 16;
    public static final int indexq3 = 1;
    public static final int indexq4 = 2;
    public static final int indexq5 = 3;
    public static final int indexq7 = 9;
    public static final int indexq8 = 0;
    public static final int indexq9 = 50;
    public static final int indexr = 6;
    public static final int indexr1 = 19;
    public static final int indexr2 = 17;
    public static final int indexr3 = 2;
    public static final int indexr4 = 3;
    public static final int indexr5 = 4;
    public static final int indexr9 = 51;
    public static final int indexs = 7;
    public static final int indexs1 = 20;
    public static final int indexs2 = 18;
    public static final int indexs4 = 4;
    public static final int indexs6 = 0;
    public static final int indexs8 = 0;
    public static final int indexs9 = 52;
    public static final int indext = 8;
    public static final int indext1 = 21;
    public static final int indext2 = 19;
    public static final int indext4 = 5;
    public static final int indext8 = 1;
    public static final int indext9 = 53;
    public static final int indexu0 = 0;
    public static final int indexu1 = 22;
    public static final int indexu2 = 20;
    public static final int indexu4 = 6;
    public static final int indexu8 = 2;
    public static final int indexu9 = 54;
    public static final int indexv0 = 1;
    public static final int indexv1 = 23;
    public static final int indexv2 = 21;
    public static final int indexv4 = 7;
    public static final int indexv8 = 3;
    public static final int indexv9 = 55;
    public static final int indexw = 0;
    public static final int indexw0 = 2;
    public static final int indexw1 = 24;
    public static final int indexw2 = 22;
    public static final int indexw3 = 0;
    public static final int indexw4 = 8;
    public static final int indexw6 = 0;
    public static final int indexw8 = 4;
    public static final int indexw9 = 56;
    public static final int indexx = 1;
    public static final int indexx0 = 3;
    public static final int indexx1 = 25;
    public static final int indexx2 = 23;
    public static final int indexx3 = 1;
    public static final int indexx4 = 9;
    public static final int indexx8 = 5;
    public static final int indexx9 = 57;
    public static final int indexy = 2;
    public static final int indexy0 = 4;
    public static final int indexy1 = 26;
    public static final int indexy3 = 2;
    public static final int indexy6 = 0;
    public static final int indexy8 = 6;
    public static final int indexy9 = 58;
    public static final int indexz0 = 5;
    public static final int indexz1 = 27;
    public static final int indexz2 = 0;
    public static final int indexz3 = 3;
    public static final int indexz4 = 0;
    public static final int indexz8 = 7;
    public static final int indexz9 = 59;

    /**
     * Six ids, five of which also appear in attrIdsPrimary. Only 0x7f040050 and 0x7f040057 hold
     * the same positions, 0 and 1, in both arrays. 0x7f040227 is at 3 here but 13 there,
     * 0x7f04042b is at 4 against 26, and 0x7f0404ba is at 5 against 28. Past position 1, a
     * position counted in one table reads a different id in the other.
     */
    public static final int[] attrIdsSecondary =
            {0x7f040050,0x7f040057,0x7f0400e8,0x7f040227,0x7f04042b,0x7f0404ba};
    /**
     * Two ids, so only positions 0 and 1 are valid.
     */
    public static final int[] attrIdsTertiary =
            {0x7f0401c9,0x7f04024f};
    /**
     * Eight ids. The first, 0x010100f2, also appears at position 1 in both attrIdsY7 and
     * attrIdsY9.
     */
    public static final int[] attrIdsQuaternary =
            {0x010100f2,0x7f040099,0x7f04009c,0x7f0402d1,0x7f0402d2,0x7f04035d
            ,0x7f0403ef,0x7f0403f7};
    /**
     * Holds the same six ids in the same order as attrIdsT7, so positions 0 to 5 read the same
     * values in both. The two literals still create two separate array objects, so == between them
     * is false and a write to one does not show in the other.
     */
    public static final int[] androidLayoutAttrs =
            {0x0101011c,0x01010194,0x01010195,0x01010196,0x0101030c,0x0101030d};
    /**
     * Two ids. 0x01010199, at position 1 here, is at position 0 in androidPaddingAttrs and is the
     * only entry of attrIdsU7.
     */
    public static final int[] androidGravityAttrs =
            {0x010100d0,0x01010199};
    public static final int[] androidPaddingAttrs =
            {0x01010199,0x01010449,0x0101044a,0x0101044b};
    /**
     * Nine ids. 0x7f0401a9 sits at position 3 here, 12 in attrIdsPrimary and 0 in attrIdsL2.
     */
    public static final int[] attrIdsQuinary =
            {0x010100d4,0x0101048f,0x01010540,0x7f0401a9,0x7f0401ca,0x7f0402c6
            ,0x7f0402c7,0x7f0402c8,0x7f04041d};
    public static final int[] attrIdsU =
            {0x7f040414,0x7f040415,0x7f040419,0x7f04041a};
    public static final int[] attrIdsV =
            {0x7f0402c3,0x7f0402c4,0x7f0402c5};
    /**
     * Has length 0, like emptyAttrIds, so no position can be read from it. Being built from its
     * own literal, it is a distinct object: emptyAttrIds == emptyAttrIdsZ is false, while
     * Arrays.equals on the two returns true.
     */
    public static final int[] emptyAttrIdsZ =
            {};
    public static final int[] attrIdsA =
            {0x01010119,0x7f040409,0x7f0404a9,0x7f0404aa};
    /**
     * Four ids. 0x01010142, at position 0 here, is at position 2 in attrIdsW7.
     */
    public static final int[] attrIdsB =
            {0x01010142,0x7f0404a3,0x7f0404a4,0x7f0404a5};
    /**
     * Seven ids, starting with 0x01010034. That id also opens attrIdsD, attrIdsYZero, attrIdsH5,
     * attrIdsB6, attrIdsC6, attrIdsR9 and attrIdsM9, so position 0 reads it in all of them.
     */
    public static final int[] attrIdsC =
            {0x01010034,0x0101016d,0x0101016e,0x0101016f,0x01010170,0x01010392,0x01010393};
    /**
     * Twenty-two ids, positions 0 to 21. 0x7f040210 and 0x7f04021a sit at 16 and 17 here but at 12
     * and 13 in attrIdsB8. 0x7f04045c and 0x7f04048d sit at 20 and 21 here against 14 and 15
     * there.
     */
    public static final int[] attrIdsD =
            {0x01010034,0x7f040049,0x7f04004a,0x7f04004b,0x7f04004c,0x7f04004d,0x7f040193
            ,0x7f040194,0x7f040195,0x7f040196,0x7f040198,0x7f040199,0x7f04019a,0x7f04019b
            ,0x7f0401ad,0x7f0401ec,0x7f040210,0x7f04021a,0x7f04027e,0x7f0402ca,0x7f04045c,0x7f04048d};
    /**
     * Holds more than a hundred ids, so every index constant in this class, the largest being 73,
     * falls inside it. It begins with two ids from the 0x0101 range and then runs through the
     * 0x7f04 range, starting at 0x7f040000.
     */
    public static final int[] attrIdsE =
            {0x01010057,0x010100ae,0x7f040000,0x7f040001,0x7f040002,0x7f040003,0x7f040004
            ,0x7f040005,0x7f040006,0x7f040007,0x7f040008,0x7f040009,0x7f04000a,0x7f04000b
            ,0x7f04000c,0x7f04000e,0x7f04000f,0x7f040010,0x7f040011,0x7f040012,0x7f040013
            ,0x7f040014,0x7f040015,0x7f040016,0x7f040017,0x7f040018,0x7f040019,0x7f04001a
            ,0x7f04001b,0x7f04001c,0x7f04001d,0x7f04001e,0x7f04001f,0x7f040020,0x7f040026
            ,0x7f04002d,0x7f04002e,0x7f04002f,0x7f040030,0x7f040047,0x7f04007d,0x7f040091
            ,0x7f040092,0x7f040093,0x7f040094,0x7f040095,0x7f04009e,0x7f04009f,0x7f0400b8
            ,0x7f0400c3,0x7f0400f5,0x7f0400f6,0x7f0400f7,0x7f0400f9,0x7f0400fa,0x7f0400fb,0x7f0400fc
            ,0x7f040118,0x7f04011a,0x7f040130,0x7f04014d,0x7f04017d,0x7f040182,0x7f040183,0x7f040189
            ,0x7f04018e,0x7f0401a0,0x7f0401a1,0x7f0401a5,0x7f0401a6,0x7f0401a8,0x7f040235,0x7f040246
            ,0x7f0402cd,0x7f0402ce,0x7f0402cf,0x7f0402d0,0x7f0402d3,0x7f0402d4,0x7f0402d5,0x7f0402d6
            ,0x7f0402d7,0x7f0402d8,0x7f0402d9,0x7f0402da,0x7f0402db,0x7f040383,0x7f040384,0x7f040385
            ,0x7f04039a,0x7f04039c,0x7f0403b6,0x7f0403b8,0x7f0403b9,0x7f0403ba,0x7f0403cd,0x7f0403d2
            ,0x7f0403d4,0x7f0403d5,0x7f040402,0x7f040403,0x7f040437,0x7f040473,0x7f040475,0x7f040476
            ,0x7f040477,0x7f040479,0x7f04047a,0x7f04047b,0x7f04047c,0x7f040482,0x7f040483,0x7f0404bd
            ,0x7f0404bf,0x7f0404c3,0x7f0404c4,0x7f0404f4,0x7f0404ff,0x7f040500,0x7f040501,0x7f040502
            ,0x7f040503,0x7f040504,0x7f040505,0x7f040506,0x7f040507,0x7f040508};
    /**
     * Twenty-seven ids, positions 0 to 26.
     */
    public static final int[] attrIdsF =
            {0x7f040046,0x7f040051,0x7f04005b,0x7f04005c,0x7f04005d,0x7f04005e,0x7f04005f
            ,0x7f040061,0x7f040062,0x7f040063,0x7f040064,0x7f040065,0x7f040066,0x7f040067
            ,0x7f040068,0x7f040069,0x7f04006a,0x7f04006b,0x7f040237,0x7f040238,0x7f04027d
            ,0x7f040320,0x7f040324,0x7f04036b,0x7f04036d,0x7f0404f1,0x7f0404f2};
    /**
     * Ten ids, positions 0 to 9.
     */
    public static final int[] attrIdsH0 =
            {0x01010139,0x7f04022c,0x7f040249,0x7f04024e,0x7f04032d,0x7f0403e6
            ,0x7f0403e8,0x7f0404cc,0x7f0404cf,0x7f0404d6};
    /**
     * Seventeen ids. 0x7f04037b, 0x7f04037d and 0x7f04037e sit at positions 13 to 15 here, 17 to
     * 19 in attrIdsT0 and 3 to 5 in attrIdsF3.
     */
    public static final int[] attrIdsR0 =
            {0x7f04002b,0x7f040059,0x7f0401a9,0x7f0401dc,0x7f0401dd,0x7f0401de,0x7f0401df,0x7f0401e0
            ,0x7f0401e1,0x7f0401e2,0x7f040230,0x7f040329,0x7f040363,0x7f04037b,0x7f04037d,0x7f04037e
            ,0x7f0403c0};
    /**
     * Five ids. Its last two are the pair that makes up attrIdsZ4, at positions 3 and 4 here
     * against 0 and 1 there.
     */
    public static final int[] attrIdsS0 =
            {0x01010140,0x7f040136,0x7f04025b,0x7f0403d8,0x7f0403e0};
    /**
     * Twenty-four ids. Positions 0 to 4 hold the same five ids as positions 0 to 4 of attrIdsY6,
     * after which the two tables differ. 0x7f0403d8 and 0x7f0403e0 sit at positions 21 and 22.
     */
    public static final int[] attrIdsT0 =
            {0x0101011f,0x01010120,0x01010440,0x7f040059,0x7f040072,0x7f040073,0x7f040074
            ,0x7f040075,0x7f040076,0x7f040078,0x7f040079,0x7f04007a,0x7f04007b,0x7f040222
            ,0x7f0402eb,0x7f0402ec,0x7f0402ed,0x7f04037b,0x7f04037d,0x7f04037e,0x7f040382
            ,0x7f0403d8,0x7f0403e0,0x7f0403e5};
    /**
     * One id, readable only at position 0.
     */
    public static final int[] attrIdsRZero =
            {0x7f040034};
    public static final int[] attrIdsSZero =
            {0x7f0403b5,0x7f0403e3};
    /**
     * Thirteen ids, starting with the single id of androidVisibilityAttrs. 0x7f040144 and
     * 0x7f040145, at positions 8 and 9 here, are at 0 and 1 in attrIdsO6Upper.
     */
    public static final int[] attrIdsTZero =
            {0x0101013f,0x01010140,0x7f0400a9,0x7f0400aa,0x7f0400ab,0x7f0400ad,0x7f0400ae
            ,0x7f0400af,0x7f040144,0x7f040145,0x7f040147,0x7f040148,0x7f04014a};
    public static final int[] attrIdsVZero =
            {0x7f0400b1};
    public static final int[] attrIdsXZero =
            {0x01010108,0x7f0400b5,0x7f0400b6,0x7f0400b7};
    /**
     * Opens with 0x01010034, as attrIdsC does, so position 0 agrees between the two, while later
     * positions do not.
     */
    public static final int[] attrIdsYZero =
            {0x01010034,0x01010095,0x01010098,0x010100ab,0x0101011f,0x0101014f,0x010101e5
            ,0x7f0400bb,0x7f0400bc,0x7f0400c0,0x7f0400c1,0x7f0400c4,0x7f0400c5,0x7f0400c6
            ,0x7f0400c8,0x7f0400c9,0x7f0400ca,0x7f0400cb,0x7f0400cc,0x7f0400cd,0x7f0400ce
            ,0x7f0400d3,0x7f0400d4,0x7f0400d5,0x7f0400d7,0x7f0400e1,0x7f0400e2,0x7f0400e3
            ,0x7f0400e4,0x7f0400e5,0x7f0400e6,0x7f0400e7,0x7f0401bb,0x7f04022d,0x7f04023b
            ,0x7f040240,0x7f0403c2,0x7f0403d8,0x7f0403e0,0x7f0403eb,0x7f040484,0x7f04048e};
    /**
     * Seven ids. 0x7f0403d6 and 0x7f0403fa sit at positions 4 and 6 here but at 2 and 3 in
     * attrIdsY3.
     */
    public static final int[] attrIdsN1 =
            {0x7f0400ba,0x7f0400cf,0x7f0400d0,0x7f0400d1,0x7f0403d6,0x7f0403f8,0x7f0403fa};
    public static final int[] attrIdsO1 =
            {0x7f04024a,0x7f04024c,0x7f04024d};
    public static final int[] attrIdsS1 =
            {0x7f0400dd,0x7f0400e0};
    /**
     * Three ids. 0x7f04030a, at position 1 here, is the only entry of attrIdsR6.
     */
    public static final int[] attrIdsV1 =
            {0x7f0400de,0x7f04030a,0x7f0403d7};
    public static final int[] attrIdsZ1 =
            {0x7f0400ec,0x7f0400ed,0x7f0400ee,0x7f04014b,0x7f0401cc,0x7f0401cd,0x7f0401ce
            ,0x7f0401cf,0x7f0401d0,0x7f0401d1,0x7f0401d2,0x7f0401d3,0x7f0401db,0x7f04021c
            ,0x7f040323,0x7f0403c7,0x7f0403c9,0x7f04041e,0x7f0404ac,0x7f0404ae,0x7f0404af
            ,0x7f0404b6,0x7f0404b9,0x7f0404bc};
    public static final int[] attrIdsY2 =
            {0x7f04028b,0x7f04028c};
    /**
     * Five ids. 0x010101a5 is at position 0 here and in attrIdsD3, but at position 2 in attrIdsB5.
     */
    public static final int[] attrIdsB2 =
            {0x010101a5,0x0101031f,0x01010647,0x7f040035,0x7f040279};
    /**
     * Four ids. The first two, 0x01010107 and 0x7f040096, also fill positions 0 and 1 of
     * attrIdsJ4. 0x7f0400a0, however, is at position 2 here and 5 there.
     */
    public static final int[] attrIdsC2 =
            {0x01010107,0x7f040096,0x7f0400a0,0x7f0400a1};
    /**
     * A large table that shares long runs with attrIdsE2, attrIdsG2 and attrIdsL3. Its positions
     * still differ from theirs. For example, 0x0101031f is at 13 here and 15 in attrIdsG2, and
     * 0x7f040192 is at 33 here and 36 there.
     */
    public static final int[] attrIdsD2 =
            {0x010100c4,0x010100d0,0x010100dc,0x010100f4,0x010100f5,0x010100f7,0x010100f8
            ,0x010100f9,0x010100fa,0x0101011f,0x01010120,0x0101013f,0x01010140,0x0101031f
            ,0x01010320,0x01010321,0x01010322,0x01010323,0x01010324,0x01010325,0x01010326
            ,0x01010327,0x01010328,0x010103b5,0x010103b6,0x010103fa,0x01010440,0x7f04003c
            ,0x7f04006d,0x7f04006e,0x7f04006f,0x7f0400b3,0x7f04013a,0x7f040192,0x7f0401fc
            ,0x7f0401fd,0x7f0401fe,0x7f0401ff,0x7f040200,0x7f040201,0x7f040202,0x7f040203
            ,0x7f040204,0x7f040205,0x7f040206,0x7f040207,0x7f040208,0x7f04020a,0x7f04020b
            ,0x7f04020c,0x7f04020d,0x7f04020e,0x7f04028d,0x7f04028e,0x7f04028f,0x7f040290
            ,0x7f040291,0x7f040292,0x7f040293,0x7f040294,0x7f040295,0x7f040296,0x7f040297
            ,0x7f040298,0x7f040299,0x7f04029a,0x7f04029b,0x7f04029c,0x7f04029d,0x7f04029e
            ,0x7f04029f,0x7f0402a0,0x7f0402a1,0x7f0402a2,0x7f0402a3,0x7f0402a4,0x7f0402a5
            ,0x7f0402a6,0x7f0402a7,0x7f0402a8,0x7f0402a9,0x7f0402aa,0x7f0402ab,0x7f0402ac
            ,0x7f0402ad,0x7f0402ae,0x7f0402af,0x7f0402b0,0x7f0402b1,0x7f0402b2,0x7f0402b3
            ,0x7f0402b4,0x7f0402b5,0x7f0402b6,0x7f0402b8,0x7f0402b9,0x7f0402ba,0x7f0402bb
            ,0x7f0402bc,0x7f0402bd,0x7f0402be,0x7f0402bf,0x7f040357,0x7f040358,0x7f04038b
            ,0x7f040393,0x7f0404da,0x7f0404dc,0x7f0404f6};
    /**
     * Starts with 0x010100c4, like attrIdsD2, but diverges from the second entry on. 0x0101013f
     * sits at position 9 here and 11 in attrIdsD2 and attrIdsG2.
     */
    public static final int[] attrIdsE2 =
            {0x010100c4,0x010100d5,0x010100d6,0x010100d7,0x010100d8,0x010100d9,0x010100dc
            ,0x0101011f,0x01010120,0x0101013f,0x01010140,0x010103b3,0x010103b4,0x01010440
            ,0x7f04006d,0x7f04006e,0x7f04006f,0x7f0400b3,0x7f040137,0x7f04013a,0x7f0401fc
            ,0x7f0401fd,0x7f0401fe,0x7f0401ff,0x7f040200,0x7f040201,0x7f040202,0x7f040203
            ,0x7f040204,0x7f040205,0x7f040206,0x7f040207,0x7f040208,0x7f04020a,0x7f04020b
            ,0x7f04020c,0x7f04020d,0x7f04020e,0x7f040285,0x7f04028d,0x7f04028e,0x7f04028f
            ,0x7f040290,0x7f040291,0x7f040292,0x7f040293,0x7f040294,0x7f040295,0x7f040296
            ,0x7f040297,0x7f040298,0x7f040299,0x7f04029a,0x7f04029b,0x7f04029c,0x7f04029d
            ,0x7f04029e,0x7f04029f,0x7f0402a0,0x7f0402a1,0x7f0402a2,0x7f0402a3,0x7f0402a4
            ,0x7f0402a5,0x7f0402a6,0x7f0402a7,0x7f0402a8,0x7f0402a9,0x7f0402aa,0x7f0402ab
            ,0x7f0402ac,0x7f0402ad,0x7f0402ae,0x7f0402af,0x7f0402b0,0x7f0402b1,0x7f0402b2
            ,0x7f0402b3,0x7f0402b4,0x7f0402b5,0x7f0402b6,0x7f0402b8,0x7f0402b9,0x7f0402ba
            ,0x7f0402bb,0x7f0402bc,0x7f0402bd,0x7f0402be,0x7f0402bf,0x7f0402c2};
    public static final int[] attrIdsF2 =
            {0x7f04013c,0x7f040398};
    /**
     * Matches attrIdsD2 through position 12. It then holds 0x010101b5 and 0x010101b6, which push
     * the next shared ids two positions further along. From 0x7f040192 on, the offset grows to
     * three, because 0x7f04017c also sits here. Example: 0x7f040192 is at 36 here and at 33 in
     * attrIdsD2.
     */
    public static final int[] attrIdsG2 =
            {0x010100c4,0x010100d0,0x010100dc,0x010100f4,0x010100f5,0x010100f7,0x010100f8
            ,0x010100f9,0x010100fa,0x0101011f,0x01010120,0x0101013f,0x01010140,0x010101b5
            ,0x010101b6,0x0101031f,0x01010320,0x01010321,0x01010322,0x01010323,0x01010324
            ,0x01010325,0x01010326,0x01010327,0x01010328,0x010103b5,0x010103b6,0x010103fa
            ,0x01010440,0x7f04003c,0x7f04006d,0x7f04006e,0x7f04006f,0x7f0400b3,0x7f04013a
            ,0x7f04017c,0x7f040192,0x7f0401fc,0x7f0401fd,0x7f0401fe,0x7f0401ff,0x7f040200
            ,0x7f040201,0x7f040202,0x7f040203,0x7f040204,0x7f040205,0x7f040206,0x7f040207
            ,0x7f040208,0x7f04020a,0x7f04020b,0x7f04020c,0x7f04020d,0x7f04020e,0x7f04028d
            ,0x7f04028e,0x7f04028f,0x7f040290,0x7f040291,0x7f040292,0x7f040293,0x7f040294
            ,0x7f040295,0x7f040296,0x7f040297,0x7f040298,0x7f040299,0x7f04029a,0x7f04029b
            ,0x7f04029c,0x7f04029d,0x7f04029e,0x7f04029f,0x7f0402a0,0x7f0402a1,0x7f0402a2
            ,0x7f0402a3,0x7f0402a4,0x7f0402a5,0x7f0402a6,0x7f0402a7,0x7f0402a8,0x7f0402a9
            ,0x7f0402aa,0x7f0402ab,0x7f0402ac,0x7f0402ad,0x7f0402ae,0x7f0402af,0x7f0402b0
            ,0x7f0402b1,0x7f0402b2,0x7f0402b3,0x7f0402b4,0x7f0402b5,0x7f0402b6,0x7f0402b8
            ,0x7f0402b9,0x7f0402ba,0x7f0402bb,0x7f0402bc,0x7f0402bd,0x7f0402be,0x7f0402bf
            ,0x7f040357,0x7f040358,0x7f04038b,0x7f040393,0x7f0404da,0x7f0404dc};
    public static final int[] attrIdsH2 =
            {0x7f040278,0x7f04041c};
    /**
     * Seven ids, opening with 0x010100b3, the single id of androidBackgroundAttrs.
     */
    public static final int[] attrIdsI2 =
            {0x010100b3,0x7f040288,0x7f040289,0x7f04028a,0x7f0402b7,0x7f0402c0,0x7f0402c1};
    public static final int[] attrIdsJ2 =
            {0x7f040045,0x7f040166,0x7f040167,0x7f040168,0x7f040169,0x7f04016a,0x7f04016b
            ,0x7f04016d,0x7f04016e};
    public static final int[] attrIdsK2 =
            {0x7f040043,0x7f040044,0x7f04006c,0x7f0400f4,0x7f040197,0x7f040221,0x7f040401
            ,0x7f040490};
    /**
     * One id, 0x7f0401a9. It is at position 0 here, 1 in attrIdsM2, 3 in attrIdsQuinary and 12 in
     * attrIdsPrimary.
     */
    public static final int[] attrIdsL2 =
            {0x7f0401a9};
    public static final int[] attrIdsM2 =
            {0x7f0400eb,0x7f0401a9,0x7f0401d4,0x7f0401d5,0x7f04022d,0x7f0403eb,0x7f0403f0};
    /**
     * Two ids. The first is also the only entry of attrIdsR2, so position 0 agrees between the two
     * arrays, and position 1 exists only here.
     */
    public static final int[] attrIdsN2 =
            {0x7f040070,0x7f040071};
    /**
     * Seventeen ids. 0x7f040059 and 0x7f04005a sit at positions 1 and 2, the same positions they
     * hold in attrIdsW9.
     */
    public static final int[] attrIdsQ2 =
            {0x0101000e,0x7f040059,0x7f04005a,0x7f04007c,0x7f0401a9,0x7f0401bb,0x7f0401e3
            ,0x7f0401e4,0x7f04022d,0x7f040239,0x7f040322,0x7f0403ac,0x7f0403c2,0x7f0403d8
            ,0x7f0403e0,0x7f0403eb,0x7f0404eb};
    public static final int[] attrIdsR2 =
            {0x7f040070};
    public static final int[] attrIdsT2 =
            {0x7f04026c,0x7f0402cb};
    public static final int[] attrIdsU2 =
            {0x7f040211,0x7f040212,0x7f040213,0x7f040214,0x7f040215,0x7f040216,0x7f040217
            ,0x7f040218};
    public static final int[] attrIdsV2 =
            {0x01010532,0x01010533,0x0101053f,0x0101056f,0x01010570,0x7f04020f,0x7f040219
            ,0x7f04021a,0x7f04021b,0x7f0404e1};
    public static final int[] attrIdsW2 =
            {0x01010109,0x01010200,0x7f04021e};
    /**
     * Three ids. 0x010100d1 is at position 2 here but at 1 in attrIdsB3, which holds only the
     * first and last of these three.
     */
    public static final int[] attrIdsA3 =
            {0x01010003,0x010100d0,0x010100d1};
    public static final int[] attrIdsB3 =
            {0x01010003,0x010100d1};
    public static final int[] attrIdsC3 =
            {0x0101019d,0x0101019e,0x010101a1,0x010101a2,0x010101a3,0x010101a4,0x01010201
            ,0x0101020b,0x01010510,0x01010511,0x01010512,0x01010513};
    public static final int[] attrIdsD3 =
            {0x010101a5,0x01010514};
    public static final int[] attrIdsE3 =
            {0x7f040037,0x7f040090,0x7f04014c,0x7f040161,0x7f040379,0x7f0403c3,0x7f0403c4
            ,0x7f0403c5,0x7f0404f8};
    public static final int[] attrIdsF3 =
            {0x7f0402eb,0x7f0402ec,0x7f0402ed,0x7f04037b,0x7f04037d,0x7f04037e,0x7f040380
            ,0x7f040382};
    public static final int[] attrIdsG3 =
            {0x0101031f,0x01010320,0x01010321,0x01010322,0x01010323,0x01010324,0x01010325
            ,0x01010326,0x01010327,0x01010328,0x010103fa,0x01010440,0x7f040165,0x7f040220
            ,0x7f040357,0x7f040359,0x7f0404da,0x7f0404dc};
    /**
     * Twenty ids that match attrIdsJ3 up to position 15 and differ in the tail. 0x7f0404fa is at
     * position 16 here and 17 in attrIdsJ3, and 0x7f0404fb at 17 against 18.
     */
    public static final int[] attrIdsH3 =
            {0x0101031f,0x01010322,0x01010323,0x01010324,0x01010325,0x01010326,0x01010327
            ,0x01010328,0x010103fa,0x01010440,0x7f040165,0x7f040220,0x7f040357,0x7f040359
            ,0x7f0404da,0x7f0404dc,0x7f0404fa,0x7f0404fb,0x7f0404fc,0x7f0404fd};
    public static final int[] attrIdsI3 =
            {0x7f040165,0x7f040192,0x7f040220,0x7f040276,0x7f040359,0x7f04038b,0x7f04038d
            ,0x7f04038e,0x7f04038f,0x7f040390,0x7f0403fb,0x7f0404da};
    public static final int[] attrIdsJ3 =
            {0x0101031f,0x01010322,0x01010323,0x01010324,0x01010325,0x01010326,0x01010327
            ,0x01010328,0x010103fa,0x01010440,0x7f040165,0x7f040220,0x7f040357,0x7f040359
            ,0x7f0404da,0x7f0404dc,0x7f0404f9,0x7f0404fa,0x7f0404fb,0x7f0404fc};
    public static final int[] attrIdsK3 =
            {0x7f040220,0x7f040359,0x7f04035a,0x7f04035b,0x7f040370,0x7f040372,0x7f040373
            ,0x7f0404de,0x7f0404df,0x7f0404e0};
    /**
     * Sixty-seven ids, positions 0 to 66; the last is 0x7f040330. Like attrIdsD2, attrIdsE2,
     * attrIdsG2 and attrIdsV6, it opens with 0x010100c4.
     */
    public static final int[] attrIdsL3 =
            {0x010100c4,0x010100f4,0x010100f5,0x010100f7,0x010100f8,0x010100f9,0x010100fa
            ,0x010103b5,0x010103b6,0x7f04006d,0x7f04006e,0x7f04006f,0x7f0400b3,0x7f04013a
            ,0x7f04028d,0x7f04028e,0x7f04028f,0x7f040290,0x7f040291,0x7f040292,0x7f040293
            ,0x7f040294,0x7f040295,0x7f040296,0x7f040297,0x7f040298,0x7f040299,0x7f04029a
            ,0x7f04029b,0x7f04029c,0x7f04029d,0x7f04029e,0x7f04029f,0x7f0402a0,0x7f0402a1
            ,0x7f0402a2,0x7f0402a3,0x7f0402a4,0x7f0402a5,0x7f0402a6,0x7f0402a7,0x7f0402a8
            ,0x7f0402a9,0x7f0402aa,0x7f0402ab,0x7f0402ad,0x7f0402ae,0x7f0402af,0x7f0402b0
            ,0x7f0402b1,0x7f0402b2,0x7f0402b3,0x7f0402b4,0x7f0402b5,0x7f0402b6,0x7f0402b8
            ,0x7f0402b9,0x7f0402ba,0x7f0402bb,0x7f0402bc,0x7f0402bd,0x7f0402be,0x7f0402bf
            ,0x7f040321,0x7f040326,0x7f04032c,0x7f040330};
    public static final int[] attrIdsM3 =
            {0x010100af,0x010100c4,0x01010126,0x01010127,0x01010128,0x7f040187,0x7f04018c
            ,0x7f040327,0x7f0403e9};
    /**
     * Four ids, opening with 0x010100b3, which also opens androidBackgroundAttrs.
     */
    public static final int[] attrIdsN3 =
            {0x010100b3,0x010100f4,0x010100f5,0x01010181};
    public static final int[] attrIdsO3 =
            {0x7f040247,0x7f04024b,0x7f0404d5};
    public static final int[] attrIdsS3 =
            {0x010102ac,0x010102ad};
    /**
     * Five ids. 0x7f040059 sits at position 4 here. The same id is at 0 in attrIdsL5, 1 in
     * attrIdsR0 and attrIdsQ2, and 3 in attrIdsT0 and attrIdsY6.
     */
    public static final int[] attrIdsT3 =
            {0x7f040052,0x7f040053,0x7f040054,0x7f040055,0x7f040059};
    public static final int[] attrIdsU3 =
            {0x7f0402ee,0x7f0402ef,0x7f0402f0,0x7f0402f1,0x7f0402f2,0x7f0402f3};
    public static final int[] attrIdsV3 =
            {0x01010220,0x0101048c,0x7f04019f,0x7f0403f3,0x7f0403f4,0x7f0403f5,0x7f0403f6};
    /**
     * Twenty-two ids. 0x010101b7 to 0x010101ba fill positions 1 to 4 here but 0 to 3 in attrIdsN4,
     * a shift of one.
     */
    public static final int[] attrIdsDUpper3 =
            {0x010100d4,0x010101b7,0x010101b8,0x010101b9,0x010101ba,0x010101e5,0x7f040059
            ,0x7f04005a,0x7f040155,0x7f0401a9,0x7f04023a,0x7f04023c,0x7f04023d,0x7f04023e
            ,0x7f040241,0x7f040242,0x7f0403c2,0x7f0403d8,0x7f0403e0,0x7f04041f,0x7f040420,0x7f0404bb};
    public static final int[] attrIdsY3 =
            {0x0101000e,0x7f0400b9,0x7f0403d6,0x7f0403fa};
    public static final int[] attrIdsD4 =
            {0x0101020d,0x7f040059,0x7f04016f,0x7f040170,0x7f040171,0x7f040172,0x7f04036a
            ,0x7f0403b7,0x7f040509,0x7f04050a,0x7f04050b};
    public static final int[] attrIdsN4 =
            {0x010101b7,0x010101b8,0x010101b9,0x010101ba,0x7f040259,0x7f040265,0x7f040266
            ,0x7f04026d,0x7f04026e,0x7f040273};
    public static final int[] attrIdsY4 =
            {0x010101e5,0x7f0400ac,0x7f0400bb,0x7f0400bd,0x7f0400be,0x7f0400bf,0x7f0400c0
            ,0x7f0403c2,0x7f0403d8,0x7f0403e0,0x7f040416,0x7f04041f,0x7f040420};
    /**
     * Eleven ids, positions 0 to 10. The last, 0x7f0404ed, is at position 1 in attrIdsW4 and is
     * the only entry of attrIdsX7.
     */
    public static final int[] attrIdsJ4 =
            {0x01010107,0x7f040096,0x7f040098,0x7f04009a,0x7f04009b,0x7f0400a0,0x7f0400b2
            ,0x7f0400c2,0x7f0401be,0x7f0401c5,0x7f0404ed};
    public static final int[] attrIdsU4 =
            {0x7f040417,0x7f040418};
    public static final int[] attrIdsV4 =
            {0x7f040188,0x7f04018a,0x7f04018b,0x7f04018d,0x7f04027f};
    public static final int[] attrIdsW4 =
            {0x7f0400a0,0x7f0404ed};
    /**
     * Two ids, 0x7f0403d8 and 0x7f0403e0. The same consecutive pair recurs in many larger tables
     * at other positions, such as 21 and 22 in attrIdsT0 and 62 and 63 in attrIdsR8.
     */
    public static final int[] attrIdsZ4 =
            {0x7f0403d8,0x7f0403e0};
    public static final int[] attrIdsC5 =
            {0x7f040494,0x7f040495,0x7f040496,0x7f040497,0x7f0404d0,0x7f0404d1,0x7f0404d2};
    /**
     * Three ids that differ from attrIdsH5 only at position 0, so positions 1 and 2 read the same
     * values in both tables.
     */
    public static final int[] attrIdsD5Alt =
            {0x010104b6,0x0101057f,0x7f0402ca};
    public static final int[] attrIdsH5 =
            {0x01010034,0x0101057f,0x7f0402ca};
    public static final int[] attrIdsL5 =
            {0x7f040059,0x7f0400df,0x7f040277};
    public static final int[] attrIdsM5 =
            {0x7f0402e4,0x7f0402e6,0x7f040363,0x7f040428,0x7f0404ad};
    /**
     * Six ids. attrIdsT5 holds one more id ahead of 0x0101000e, so 0x0101000e is at position 0
     * here and 1 there.
     */
    public static final int[] attrIdsS5 =
            {0x0101000e,0x010100d0,0x01010194,0x010101de,0x010101df,0x010101e0};
    public static final int[] attrIdsT5 =
            {0x01010002,0x0101000e,0x010100d0,0x01010106,0x01010194,0x010101de,0x010101df
            ,0x010101e1,0x010101e2,0x010101e3,0x010101e4,0x010101e5,0x0101026f,0x7f04000d
            ,0x7f040021,0x7f040023,0x7f040036,0x7f04013d,0x7f040241,0x7f040242,0x7f04036c
            ,0x7f0403e7,0x7f0404c6};
    public static final int[] attrIdsU5 =
            {0x010100ae,0x0101012c,0x0101012d,0x0101012e,0x0101012f,0x01010130,0x01010131
            ,0x7f0403ab,0x7f040421};
    public static final int[] attrIdsV5 =
            {0x7f040331,0x7f040332,0x7f040333,0x7f040334,0x7f040335,0x7f040336};
    public static final int[] attrIdsW5 =
            {0x7f04003c,0x7f040192,0x7f040356,0x7f040358,0x7f04038b,0x7f0404da};
    public static final int[] attrIdsX5 =
            {0x7f040371,0x7f040374};
    public static final int[] attrIdsY5 =
            {0x7f040040,0x7f040162,0x7f040285,0x7f040337,0x7f040357,0x7f0403ec};
    public static final int[] attrIdsZ5 =
            {0x7f040173,0x7f040286};
    public static final int[] attrIdsA5 =
            {0x7f040459,0x7f04045a,0x7f04045b};
    public static final int[] attrIdsB5 =
            {0x01010155,0x01010159,0x010101a5,0x7f0402ea,0x7f0403d8};
    public static final int[] attrIdsC5Upper =
            {0x7f040024,0x7f040059,0x7f0401a9,0x7f040257,0x7f040258,0x7f04025d,0x7f04025e
            ,0x7f040262,0x7f040263,0x7f040264,0x7f040270,0x7f040271,0x7f040272,0x7f040273
            ,0x7f04027c,0x7f040328};
    public static final int[] attrIdsD5Upper =
            {0x7f040226,0x7f040260,0x7f04032a,0x7f04037b,0x7f040380,0x7f040382,0x7f0403d8
            ,0x7f0403e0};
    public static final int[] attrIdsE5 =
            {0x010100b3,0x010100d4,0x010100dd,0x0101011f,0x7f040080,0x7f04018a,0x7f04018b
            ,0x7f04019d,0x7f0401a9,0x7f040226,0x7f040258,0x7f04025a,0x7f04025c,0x7f04025d
            ,0x7f04025e,0x7f04025f,0x7f040264,0x7f040265,0x7f040266,0x7f040267,0x7f040268
            ,0x7f040269,0x7f04026a,0x7f04026b,0x7f04026f,0x7f040271,0x7f040273,0x7f040274
            ,0x7f040328,0x7f0403d8,0x7f0403e0,0x7f040422,0x7f040423,0x7f040424,0x7f040425
            ,0x7f0404c7};
    public static final int[] attrIdsM6 =
            {0x7f0400dc,0x7f040458};
    public static final int[] attrIdsN6 =
            {0x7f04018f,0x7f040190,0x7f040191,0x7f0402c9,0x7f04031d,0x7f040325,0x7f04035c
            ,0x7f040368,0x7f040375,0x7f0404c8,0x7f0404c9,0x7f0404ca};
    /**
     * Three ids. 0x01010176 is at position 0 here and 1 in attrIdsR7.
     */
    public static final int[] attrIdsO6 =
            {0x01010176,0x010102c9,0x7f040378};
    public static final int[] attrIdsP6 =
            {0x7f040413};
    public static final int[] attrIdsQ6 =
            {0x010100dc,0x0101031f,0x7f0402ac,0x7f040357,0x7f0404f6};
    public static final int[] attrIdsR6 =
            {0x7f04030a};
    public static final int[] attrIdsT6 =
            {0x7f04032e,0x7f0404f0};
    public static final int[] attrIdsU6 =
            {0x7f04037a,0x7f040381};
    public static final int[] attrIdsV6 =
            {0x010100c4,0x010100eb,0x010100f1,0x7f0401e5,0x7f0401e6,0x7f0401e7,0x7f0401e8
            ,0x7f0401e9,0x7f040287,0x7f0403c1,0x7f040400,0x7f04040a};
    public static final int[] attrIdsX6 =
            {0x7f040251};
    public static final int[] attrIdsZ6 =
            {0x7f040077};
    public static final int[] attrIdsB6 =
            {0x01010034,0x0101014f,0x01010150,0x7f040059,0x7f040174,0x7f040176,0x7f0401a9
            ,0x7f04021d,0x7f04022e,0x7f040363,0x7f04041f,0x7f040420,0x7f0404ab};
    public static final int[] attrIdsC6 =
            {0x01010034,0x010100da,0x0101011f,0x0101014f,0x01010150,0x01010220,0x01010264
            ,0x7f04003a,0x7f04003b,0x7f040048,0x7f04004f,0x7f040059,0x7f0400e1,0x7f040135
            ,0x7f040175,0x7f040223,0x7f040226,0x7f04022e,0x7f040243,0x7f040284,0x7f0403b3
            ,0x7f0403b4,0x7f0403ca,0x7f0403cb,0x7f0403cc,0x7f040426,0x7f04042f,0x7f0404ec,0x7f0404f7};
    public static final int[] attrIdsD6 =
            {0x7f040150,0x7f040151,0x7f040152,0x7f040153,0x7f040154,0x7f040156,0x7f040157
            ,0x7f040158,0x7f040159,0x7f04015a};
    /**
     * Eleven ids. Its first two are at positions 8 and 9 of attrIdsTZero, and its last four end
     * several other tables, such as attrIdsY4.
     */
    public static final int[] attrIdsO6Upper =
            {0x7f040144,0x7f040145,0x7f040146,0x7f040147,0x7f040148,0x7f040149,0x7f04014a
            ,0x7f0403d8,0x7f0403e0,0x7f04041f,0x7f040420};
    /**
     * Eight ids. Positions 0 to 4 match attrIdsT0, and positions 6 and 7 hold the same pair as
     * attrIdsZ4.
     */
    public static final int[] attrIdsY6 =
            {0x0101011f,0x01010120,0x01010440,0x7f040059,0x7f040072,0x7f04014f,0x7f0403d8
            ,0x7f0403e0};
    public static final int[] attrIdsE7 =
            {0x0101000e,0x01010024,0x01010146,0x010102de,0x010102df,0x7f040224,0x7f040225
            ,0x7f04027a,0x7f04027b,0x7f04032f,0x7f040491,0x7f040492,0x7f040493,0x7f040498
            ,0x7f040499,0x7f04049a,0x7f04049e,0x7f04049f,0x7f0404a0,0x7f0404a1,0x7f0404a2
            ,0x7f0404a6,0x7f0404a7,0x7f0404a8,0x7f0404cc,0x7f0404cd,0x7f0404ce,0x7f0404d3
            ,0x7f0404d4,0x7f0404d5};
    public static final int[] attrIdsF7 =
            {0x7f0403fd,0x7f0403fe,0x7f0403ff};
    public static final int[] attrIdsG7 =
            {0x0101011f,0x7f040022,0x7f04003d,0x7f040056,0x7f040059,0x7f04005a,0x7f0401a9
            ,0x7f04031e,0x7f0403d8,0x7f0403e0};
    public static final int[] attrIdsR7 =
            {0x010100b2,0x01010176,0x0101017b,0x01010262,0x7f04039b};
    public static final int[] attrIdsS7 =
            {0x010100d0,0x7f04013b};
    /**
     * Same contents, in the same order, as androidLayoutAttrs, but a separate array object.
     */
    public static final int[] attrIdsT7 =
            {0x0101011c,0x01010194,0x01010195,0x01010196,0x0101030c,0x0101030d};
    public static final int[] attrIdsU7 =
            {0x01010199};
    public static final int[] attrIdsV7 =
            {0x7f040177};
    public static final int[] attrIdsW7 =
            {0x01010124,0x01010125,0x01010142,0x7f0403ee,0x7f040408,0x7f040433,0x7f040434
            ,0x7f040438,0x7f04049b,0x7f04049c,0x7f04049d,0x7f0404cb,0x7f0404d7,0x7f0404d8};
    public static final int[] attrIdsX7 =
            {0x7f0404ed};
    public static final int[] attrIdsY7 =
            {0x01010002,0x010100f2,0x0101014f};
    public static final int[] attrIdsZ7 =
            {0x7f04043b,0x7f04043c,0x7f04043d,0x7f04043e,0x7f04043f,0x7f040440,0x7f040441
            ,0x7f040442,0x7f040443,0x7f040444,0x7f040445,0x7f040446,0x7f040447,0x7f040448
            ,0x7f040449,0x7f04044a,0x7f04044b,0x7f04044c,0x7f04044d,0x7f04044e,0x7f04044f
            ,0x7f040450,0x7f040452,0x7f040453,0x7f040455,0x7f040456,0x7f040457};
    public static final int[] attrIdsB8 =
            {0x01010095,0x01010096,0x01010097,0x01010098,0x0101009a,0x0101009b,0x01010161
            ,0x01010162,0x01010163,0x01010164,0x010103ac,0x01010585,0x7f040210,0x7f04021a
            ,0x7f04045c,0x7f04048d};
    public static final int[] attrIdsP8 =
            {0x7f040488};
    /**
     * Seventy-four ids, positions 0 to 73. That is exactly enough for the largest index constant
     * in this class, which reads the last id, 0x7f04042e.
     */
    public static final int[] attrIdsR8 =
            {0x0101000e,0x0101009a,0x0101011f,0x0101013f,0x01010150,0x01010157,0x0101015a
            ,0x7f040085,0x7f040086,0x7f040087,0x7f040088,0x7f040089,0x7f04008a,0x7f04008b
            ,0x7f04008c,0x7f04008d,0x7f04008e,0x7f04008f,0x7f04015b,0x7f04015c,0x7f04015d
            ,0x7f04015e,0x7f04015f,0x7f040160,0x7f040163,0x7f040164,0x7f0401b1,0x7f0401b2
            ,0x7f0401b3,0x7f0401b4,0x7f0401b5,0x7f0401b6,0x7f0401b7,0x7f0401b8,0x7f0401bf
            ,0x7f0401c0,0x7f0401c1,0x7f0401c2,0x7f0401c3,0x7f0401c4,0x7f0401c6,0x7f0401c7
            ,0x7f0401cb,0x7f040228,0x7f040229,0x7f04022a,0x7f04022b,0x7f040231,0x7f040232
            ,0x7f040233,0x7f040234,0x7f040386,0x7f040387,0x7f040388,0x7f040389,0x7f04038a
            ,0x7f040395,0x7f040396,0x7f040397,0x7f0403a8,0x7f0403a9,0x7f0403aa,0x7f0403d8
            ,0x7f0403e0,0x7f04040c,0x7f04040d,0x7f04040e,0x7f04040f,0x7f040410,0x7f040411
            ,0x7f040412,0x7f04042c,0x7f04042d,0x7f04042e};
    public static final int[] attrIdsM9 =
            {0x01010034,0x7f0401b9,0x7f0401ba};
    /**
     * Thirty ids. 0x7f04013e to 0x7f040143 sit at positions 5 to 10 here and at 3 to 8 in
     * attrIdsPrimary, an offset of two.
     */
    public static final int[] attrIdsQ9 =
            {0x010100af,0x01010140,0x7f040097,0x7f0400e9,0x7f0400ea,0x7f04013e,0x7f04013f
            ,0x7f040140,0x7f040141,0x7f040142,0x7f040143,0x7f0402e3,0x7f0402e5,0x7f04031f
            ,0x7f040328,0x7f04035e,0x7f040362,0x7f04039b,0x7f040427,0x7f040429,0x7f04042a
            ,0x7f0404ac,0x7f0404b0,0x7f0404b1,0x7f0404b2,0x7f0404b3,0x7f0404b4,0x7f0404b5
            ,0x7f0404b7,0x7f0404b8};
    public static final int[] attrIdsR9 =
            {0x01010034,0x01010098,0x010100d5,0x010100f6,0x0101013f,0x01010140,0x0101014f
            ,0x7f040059,0x7f0403ea};
    /**
     * Eleven ids that equal positions 1 to 11 of attrIdsG3. Position k here therefore reads the
     * same id as position k + 1 there; for example, 0x010103fa is at 9 here and 10 in attrIdsG3.
     */
    public static final int[] attrIdsS9 =
            {0x01010320,0x01010321,0x01010322,0x01010323,0x01010324,0x01010325,0x01010326
            ,0x01010327,0x01010328,0x010103fa,0x01010440};
    public static final int[] attrIdsT9 =
            {0x010100d0,0x7f04004e,0x7f040138,0x7f040139,0x7f0401a3,0x7f040286,0x7f040354
            ,0x7f04038b,0x7f04040b,0x7f0404d9,0x7f0404db};
    /**
     * Five ids. 0x7f04013b is at position 0 here and 1 in attrIdsS7.
     */
    public static final int[] attrIdsU9 =
            {0x7f04013b,0x7f0403bc,0x7f0403bd,0x7f0403be,0x7f0403bf};
    public static final int[] attrIdsV9 =
            {0x01010000,0x010100da,0x7f04037c,0x7f04037f,0x7f04048f};
    public static final int[] attrIdsW9 =
            {0x010100d4,0x7f040059,0x7f04005a};
    /**
     * One id, 0x010100c4, readable only at position 0. It is also the first entry of attrIdsD2,
     * attrIdsE2, attrIdsG2, attrIdsL3 and attrIdsV6.
     */
    public static final int[] attrIdsX9 =
            {0x010100c4};
    /**
     * Three ids. 0x010100f2, at position 1 here, is also at position 1 in attrIdsY7.
     */
    public static final int[] attrIdsY9 =
            {0x010100d0,0x010100f2,0x010100f3};
}
