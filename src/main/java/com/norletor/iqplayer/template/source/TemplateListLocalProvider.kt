/*
 * Supplies the built-in notebook templates, grouped into five fixed categories, as lists of
 * TemplateData entries, each holding an id, a title, an image and an asset URI to a notebook file.
 * Every list is built once in the constructor. Titles come from context.getString, and exit-ticket
 * paths are resolved against the current locale through getLocalizedNotebook, which probes the
 * app's assets. The getters and loadTemplateList only hand back these stored lists, so titles and
 * paths reflect the locale and flags at construction time. loadTemplateList maps a
 * TemplateCategory to one of the lists and trims non-default lists to an even size, while the
 * getters return them untrimmed.
 */
package com.norletor.iqplayer.template.source

import android.content.res.AssetManager
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * Context is used only while the fields below are initialized, to read strings and assets. The two
 * flags are not stored; only their combination survives, in isWholeClassPageTileEnabled. Because
 * every list is built here, one instance holds one fixed set of titles and paths, and a later
 * change of locale or of either flag needs a new instance.
 */
class TemplateListLocalProvider(
    context: ApplicationContext,
    isEducationPanel: Boolean,
    isSharedWhiteboardEnabled: Boolean
) : TemplateDataListAdapter {
    /**
     * True only when both flags are true; an education panel with the shared whiteboard disabled,
     * for example, gives false. It is read once, by templateCategoryDefault below, so it must stay
     * declared above that field: Kotlin initializes properties in declaration order, and a later
     * declaration would still read false there.
     */
    private val isWholeClassPageTileEnabled: Boolean =
        isEducationPanel && isSharedWhiteboardEnabled
    /**
     * Default list used when the shared tile is enabled. Its first and third entries point at the
     * same whiteboard.notebook asset and differ only in id, title and image. Code that must tell a
     * shared whiteboard from a plain one therefore has only R.id.default_shared_whiteboard to go
     * by.
     */
    private val templateCategoryDefaultWithSharedTile = listOf(
        TemplateData(
            R.id.default_whiteboard,
            context.getString(R.string.navigation_add_whiteboard_title),
            R.drawable.templates_whiteboard,
            "file:///android_asset/templates/notebooks/whiteboard.notebook"
        ),
        TemplateData(
            R.id.default_shout_it_out,
            context.getString(R.string.navigation_add_sio_page_title),
            R.drawable.templates_sio,
            "file:///android_asset/templates/notebooks/shout_it_out.notebook"
        ),
        TemplateData(
            R.id.default_shared_whiteboard,
            context.getString(R.string.navigation_add_shared_whiteboard_title),
            R.drawable.templates_shared_whiteboard,
            "file:///android_asset/templates/notebooks/whiteboard.notebook"
        )
    )

    /**
     * Default list used when the shared tile is disabled. The third slot holds a placeholder entry
     * with id 0, an empty title, no image and the path "default_placeholder" instead of a URI, so
     * both variants have three entries. Both variants are built and their strings loaded on every
     * construction, though only one of them is returned by this class.
     */
    private val templateCategoryDefaultNoSharedTile = listOf(
        TemplateData(
            R.id.default_whiteboard,
            context.getString(R.string.navigation_add_whiteboard_title),
            R.drawable.templates_whiteboard,
            "file:///android_asset/templates/notebooks/whiteboard.notebook"
        ),
        TemplateData(
            R.id.default_shout_it_out,
            context.getString(R.string.navigation_add_sio_page_title),
            R.drawable.templates_sio,
            "file:///android_asset/templates/notebooks/shout_it_out.notebook"
        ),
        TemplateData(0, "", null, "default_placeholder")
    )

    /**
     * Chosen once at construction: the shared variant when isWholeClassPageTileEnabled is true,
     * otherwise the variant ending in the placeholder. getTemplateCategoryDefault and
     * loadTemplateList both return this same list instance.
     */
    private val templateCategoryDefault = if (!isWholeClassPageTileEnabled) {
        templateCategoryDefaultNoSharedTile
    } else templateCategoryDefaultWithSharedTile

    /**
     * Thirty-three templates plus a trailing placeholder (id 0, empty title, no image, path
     * "placeholder") make 34 entries, so loadTemplateList returns the list whole. Paths are fixed
     * asset URIs that use the asset file names as written, spaces and characters such as &
     * included, with no percent-encoding, and they skip locale lookup. Adding one template makes
     * the count 35, and loadTemplateList then drops the last entry, which is the placeholder.
     */
    private val templateCategoryGraphicOrganizer = listOf(
        TemplateData(
            R.id.graphic_american_football_field,
            context.getString(R.string.template_american_football_field),
            R.drawable.templates_graphic_organizer_american_football_field,
            "file:///android_asset/templates/notebooks/American Football Field.notebook"
        ),
        TemplateData(
            R.id.graphic_basketball_court,
            context.getString(R.string.template_basketball_court),
            R.drawable.templates_graphic_organizer_basketball_court,
            "file:///android_asset/templates/notebooks/Basketball Court.notebook"
        ),
        TemplateData(
            R.id.graphic_blank_hundreds_chart,
            context.getString(R.string.template_blank_hundreds_chart),
            R.drawable.templates_graphic_organizer_blank_hundreds_chart,
            "file:///android_asset/templates/notebooks/Blank Hundreds Chart.notebook"
        ),
        TemplateData(
            R.id.graphic_blank_number_line,
            context.getString(R.string.template_blank_number_line),
            R.drawable.templates_graphic_organizer_blank_number_line,
            "file:///android_asset/templates/notebooks/Blank Number Line.notebook"
        ),
        TemplateData(
            R.id.graphic_brainstorming_web,
            context.getString(R.string.template_brainstorming_web),
            R.drawable.templates_graphic_organizer_brainstorming_web,
            "file:///android_asset/templates/notebooks/Brainstorming Web.notebook"
        ),
        TemplateData(
            R.id.graphic_cause_and_effect,
            context.getString(R.string.template_cause_and_effect),
            R.drawable.templates_graphic_organizer_cause_and_effect,
            "file:///android_asset/templates/notebooks/Cause & Effect.notebook"
        ),
        TemplateData(
            R.id.graphic_circle_map,
            context.getString(R.string.template_circle_map),
            R.drawable.templates_graphic_organizer_circle_map,
            "file:///android_asset/templates/notebooks/Circle Map.notebook"
        ),
        TemplateData(
            R.id.graphic_content_mapping,
            context.getString(R.string.template_content_mapping),
            R.drawable.templates_graphic_organizer_content_mapping,
            "file:///android_asset/templates/notebooks/Content Mapping.notebook"
        ),
        TemplateData(
            R.id.graphic_cornell_note_taking,
            context.getString(R.string.template_cornell_note_taking),
            R.drawable.templates_graphic_organizer_cornell_note_taking,
            "file:///android_asset/templates/notebooks/Cornell Note Taking.notebook"
        ),
        TemplateData(
            R.id.graphic_frayer_model,
            context.getString(R.string.template_frayer_model),
            R.drawable.templates_graphic_organizer_frayer_model,
            "file:///android_asset/templates/notebooks/Frayer Model.notebook"
        ),
        TemplateData(
            R.id.graphic_handwriting_house,
            context.getString(R.string.template_handwriting_house),
            R.drawable.templates_graphic_organizer_handwriting_house,
            "file:///android_asset/templates/notebooks/Handwriting House.notebook"
        ),
        TemplateData(
            R.id.graphic_notes_2_column,
            context.getString(R.string.template_notes_2_column),
            R.drawable.templates_graphic_organizer_notes_2_column,
            "file:///android_asset/templates/notebooks/Notes 2 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_notes_3_column,
            context.getString(R.string.template_notes_3_column),
            R.drawable.templates_graphic_organizer_notes_3_column,
            "file:///android_asset/templates/notebooks/Notes 3 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_notes_4_column,
            context.getString(R.string.template_notes_4_column),
            R.drawable.templates_graphic_organizer_notes_4_column,
            "file:///android_asset/templates/notebooks/Notes 4 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_reading_response,
            context.getString(R.string.template_reading_response),
            R.drawable.templates_graphic_organizer_reading_response,
            "file:///android_asset/templates/notebooks/Reading Response.notebook"
        ),
        TemplateData(
            R.id.graphic_scientific_method,
            context.getString(R.string.template_scientific_method),
            R.drawable.templates_graphic_organizer_scientific_method,
            "file:///android_asset/templates/notebooks/Scientific Method.notebook"
        ),
        TemplateData(
            R.id.graphic_sequence_chart,
            context.getString(R.string.template_sequence_chart),
            R.drawable.templates_graphic_organizer_sequence_chart,
            "file:///android_asset/templates/notebooks/Sequence Chart.notebook"
        ),
        TemplateData(
            R.id.graphic_soccer_pitch,
            context.getString(R.string.template_soccer_pitch),
            R.drawable.templates_graphic_organizer_soccer_pitch,
            "file:///android_asset/templates/notebooks/Soccer Pitch.notebook"
        ),
        TemplateData(
            R.id.graphic_story_map,
            context.getString(R.string.template_story_map),
            R.drawable.templates_graphic_organizer_story_map,
            "file:///android_asset/templates/notebooks/Story Map.notebook"
        ),
        TemplateData(
            R.id.graphic_t_chart,
            context.getString(R.string.template_t_chart),
            R.drawable.templates_graphic_organizer_t_chart,
            "file:///android_asset/templates/notebooks/T-Chart.notebook"
        ),
        TemplateData(
            R.id.graphic_table_2_column,
            context.getString(R.string.template_table_2_column),
            R.drawable.templates_graphic_organizer_table_2_column,
            "file:///android_asset/templates/notebooks/Table 2 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_table_3_column,
            context.getString(R.string.template_table_3_column),
            R.drawable.templates_graphic_organizer_table_3_column,
            "file:///android_asset/templates/notebooks/Table 3 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_table_4_column,
            context.getString(R.string.template_table_4_column),
            R.drawable.templates_graphic_organizer_table_4_column,
            "file:///android_asset/templates/notebooks/Table 4 Column.notebook"
        ),
        TemplateData(
            R.id.graphic_table_definition,
            context.getString(R.string.template_table_definition),
            R.drawable.templates_graphic_organizer_table_definition,
            "file:///android_asset/templates/notebooks/Table Definition.notebook"
        ),
        TemplateData(
            R.id.graphic_table_grid,
            context.getString(R.string.template_table_grid),
            R.drawable.templates_graphic_organizer_table_grid,
            "file:///android_asset/templates/notebooks/Table Grid.notebook"
        ),
        TemplateData(
            R.id.graphic_table_six_box,
            context.getString(R.string.template_table_six_box),
            R.drawable.templates_graphic_organizer_table_six_box,
            "file:///android_asset/templates/notebooks/Table Six Box.notebook"
        ),
        TemplateData(
            R.id.graphic_tennis_court,
            context.getString(R.string.template_tennis_court),
            R.drawable.templates_graphic_organizer_tennis_court,
            "file:///android_asset/templates/notebooks/Tennis Court.notebook"
        ),
        TemplateData(
            R.id.graphic_thinking_frame,
            context.getString(R.string.template_thinking_frame),
            R.drawable.templates_graphic_organizer_thinking_frame,
            "file:///android_asset/templates/notebooks/Thinking Frame.notebook"
        ),
        TemplateData(
            R.id.graphic_tournament_bracket,
            context.getString(R.string.template_tournament_bracket),
            R.drawable.templates_graphic_organizer_tournament_bracket,
            "file:///android_asset/templates/notebooks/Tournament Bracket.notebook"
        ),
        TemplateData(
            R.id.graphic_tree_chart,
            context.getString(R.string.template_tree_chart),
            R.drawable.templates_graphic_organizer_tree_chart,
            "file:///android_asset/templates/notebooks/Tree Chart.notebook"
        ),
        TemplateData(
            R.id.graphic_venn_diagram,
            context.getString(R.string.template_venn_diagram),
            R.drawable.templates_graphic_organizer_venn_diagram,
            "file:///android_asset/templates/notebooks/Venn Diagram.notebook"
        ),
        TemplateData(
            R.id.graphic_x_y_axis_graph,
            context.getString(R.string.template_x_y_axis_graph),
            R.drawable.templates_graphic_organizer_x_y_axis_graph,
            "file:///android_asset/templates/notebooks/X-Y Axis Graph.notebook"
        ),
        TemplateData(
            R.id.graphic_x_y_z_axis_graph,
            context.getString(R.string.template_x_y_z_axis_graph),
            R.drawable.templates_graphic_organizer_x_y_z_axis_graph,
            "file:///android_asset/templates/notebooks/X-Y-Z Axis Graph.notebook"
        ),
        TemplateData(0, "", null, "placeholder")
    )

    /**
     * Seventeen templates plus a trailing placeholder make 18 entries, an even count that
     * loadTemplateList keeps intact. An odd count here, such as 19 after adding one template,
     * would lose the placeholder in loadTemplateList but keep it in
     * getTemplateCategoryManipulative.
     */
    private val templateCategoryManipulative = listOf(
        TemplateData(
            R.id.manipulative_algebra_tiles,
            context.getString(R.string.template_algebra_tiles),
            R.drawable.templates_manipulative_algebra_tiles,
            "file:///android_asset/templates/notebooks/Algebra Tiles.notebook"
        ),
        TemplateData(
            R.id.manipulative_base_ten_blocks,
            context.getString(R.string.template_base_ten_blocks),
            R.drawable.templates_manipulative_base_ten_blocks,
            "file:///android_asset/templates/notebooks/Base Ten Blocks.notebook"
        ),
        TemplateData(
            R.id.manipulative_calendar,
            context.getString(R.string.template_calendar),
            R.drawable.templates_manipulative_calendar,
            "file:///android_asset/templates/notebooks/Calendar.notebook"
        ),
        TemplateData(
            R.id.manipulative_coins_usa,
            context.getString(R.string.template_coins_dollar),
            R.drawable.templates_manipulative_coins_usd,
            "file:///android_asset/templates/notebooks/Coins (USD).notebook"
        ),
        TemplateData(
            R.id.manipulative_coins_eu,
            context.getString(R.string.template_coins_euro),
            R.drawable.templates_manipulative_coins_euro,
            "file:///android_asset/templates/notebooks/Coins (EUR).notebook"
        ),
        TemplateData(
            R.id.manipulative_fraction_tiles,
            context.getString(R.string.template_fraction_tiles),
            R.drawable.templates_manipulative_fraction_tile,
            "file:///android_asset/templates/notebooks/Fraction Tiles.notebook"
        ),
        TemplateData(
            R.id.manipulative_geared_clock,
            context.getString(R.string.template_geared_clock),
            R.drawable.templates_manipulative_geared_clock,
            "file:///android_asset/templates/notebooks/Geared Clock.notebook"
        ),
        TemplateData(
            R.id.manipulative_hundreds_chart,
            context.getString(R.string.template_hundreds_chart),
            R.drawable.templates_manipulative_hundreds_chart,
            "file:///android_asset/templates/notebooks/Hundreds Chart.notebook"
        ),
        TemplateData(
            R.id.manipulative_integer_chips,
            context.getString(R.string.template_integer_chips),
            R.drawable.templates_manipulative_integer_chips,
            "file:///android_asset/templates/notebooks/Integer Chips.notebook"
        ),
        TemplateData(
            R.id.manipulative_making_words_lowercase,
            context.getString(R.string.template_making_words_lowercase),
            R.drawable.templates_manipulative_making_words_lowercase,
            "file:///android_asset/templates/notebooks/Making Words (Lowercase).notebook"
        ),
        TemplateData(
            R.id.manipulative_making_words_uppercase,
            context.getString(R.string.template_making_words_uppercase),
            R.drawable.templates_manipulative_making_words_uppercase,
            "file:///android_asset/templates/notebooks/Making Words (Uppercase).notebook"
        ),
        TemplateData(
            R.id.manipulative_math_expression_1,
            context.getString(R.string.template_math_expression_1),
            R.drawable.templates_manipulative_math_expression_1,
            "file:///android_asset/templates/notebooks/Math Expression 1.notebook"
        ),
        TemplateData(
            R.id.manipulative_math_expression_2,
            context.getString(R.string.template_math_expression_2),
            R.drawable.templates_manipulative_math_expression_2,
            "file:///android_asset/templates/notebooks/Math Expression 2.notebook"
        ),
        TemplateData(
            R.id.manipulative_multiplication_chart,
            context.getString(R.string.template_multiplication_chart),
            R.drawable.templates_manipulative_multiplication_chart,
            "file:///android_asset/templates/notebooks/Multiplication Chart.notebook"
        ),
        TemplateData(
            R.id.manipulative_music_notes,
            context.getString(R.string.template_music_note),
            R.drawable.templates_manipulative_music_notes,
            "file:///android_asset/templates/notebooks/Music Notes.notebook"
        ),
        TemplateData(
            R.id.manipulative_number_line,
            context.getString(R.string.template_number_line),
            R.drawable.templates_manipulative_number_line,
            "file:///android_asset/templates/notebooks/Number Line.notebook"
        ),
        TemplateData(
            R.id.manipulative_sorting_shapes,
            context.getString(R.string.template_sorting_shapes),
            R.drawable.templates_manipulative_sorting_shapes,
            "file:///android_asset/templates/notebooks/Sorting Shapes.notebook"
        ),
        TemplateData(0, "", null, "placeholder")
    )

    /**
     * Unlike the other lists, paths here omit the .notebook extension and go through
     * getLocalizedNotebook, which builds the final URI and checks the assets once per entry, nine
     * lookups during construction. Calling it from this initializer works because it reads only
     * its parameters and no other fields of the class. Nine templates plus the placeholder give 10
     * entries.
     */
    private val templateCategoryExitTickets = listOf(
        TemplateData(
            R.id.exit_do_you_agree_or_disagree,
            context.getString(R.string.template_do_you_agree_or_disagree),
            R.drawable.templates_exit_do_you_agree_or_disagree,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/Do you agree or disagree"
            )
        ),
        TemplateData(
            R.id.exit_3_facts_2_questions_1_opinion,
            context.getString(R.string.template_3_facts_2_questions_1_opinion),
            R.drawable.templates_exit_3_facts_2_questions_1_opinion,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/3 facts 2 questions 1 opinion"
            )
        ),
        TemplateData(
            R.id.exit_how_do_you_feel_about_the_topic,
            context.getString(R.string.template_how_do_you_feel_about_the_topic),
            R.drawable.templates_exit_how_do_you_feel_about_the_topic,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/How do you feel about the topic"
            )
        ),
        TemplateData(
            R.id.exit_kwlq_know_want_to_know_learned_questions,
            context.getString(R.string.template_kwlq_know_want_to_know_learned_questions),
            R.drawable.templates_exit_kwlq_know_want_to_know_learned_questions,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/KWLQ know want to know learned questions"
            )
        ),
        TemplateData(
            R.id.exit_plus_minus_interesting,
            context.getString(R.string.template_plus_minus_interesting),
            R.drawable.templates_exit_plus_minus_interesting,
            getLocalizedNotebook(context, "file:///android_asset/templates/notebooks/Plus Minus Interesting")
        ),
        TemplateData(
            R.id.exit_is_the_statement_true_or_false,
            context.getString(R.string.template_is_the_statement_true_or_false),
            R.drawable.templates_exit_is_the_statement_true_or_false,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/Is the statement true or false"
            )
        ),
        TemplateData(
            R.id.exit_explain_what_you_learned_about_the_topic,
            context.getString(R.string.template_explain_what_you_learned_about_the_topic),
            R.drawable.templates_exit_explain_what_you_learned_about_the_topic,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/Explain what you learned about the topic"
            )
        ),
        TemplateData(
            R.id.exit_explain_what_you_know_about_the_topic,
            context.getString(R.string.template_explain_what_you_know_about_the_topic),
            R.drawable.templates_exit_explain_what_you_know_about_the_topic,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/Explain what you know about the topic"
            )
        ),
        TemplateData(
            R.id.exit_what_do_you_want_to_know_about_the_topic,
            context.getString(R.string.template_what_do_you_want_to_know_about_the_topic),
            R.drawable.templates_exit_what_do_you_want_to_know_about_the_topic,
            getLocalizedNotebook(
                context,
                "file:///android_asset/templates/notebooks/What do you want to know about the topic"
            )
        ),
        TemplateData(0, "", null, "placeholder")
    )

    /**
     * Twenty-eight templates and no placeholder, an even count. The notes 2-, 3- and 4-column
     * entries reuse the title strings of the graphic-organizer list but point at separate
     * "Business Notes" files under their own ids. Because no placeholder closes this list, an odd
     * count would make loadTemplateList drop the last real template, Venn 4-set in the current
     * order.
     */
    private val templateCategoryBusiness = listOf(
        TemplateData(
            R.id.business_calendar_month,
            context.getString(R.string.template_calendar_month),
            R.drawable.templates_business_calendar_month,
            "file:///android_asset/templates/notebooks/Calendar Month.notebook"
        ),
        TemplateData(
            R.id.business_calendar_week,
            context.getString(R.string.template_calendar_week),
            R.drawable.templates_business_calendar_week,
            "file:///android_asset/templates/notebooks/Calendar Week.notebook"
        ),
        TemplateData(
            R.id.business_fishbone_ishikawa,
            context.getString(R.string.template_ishikawa),
            R.drawable.templates_business_fishbone_ishikawa,
            "file:///android_asset/templates/notebooks/Fishbone Ishikawa.notebook"
        ),
        TemplateData(
            R.id.business_gantt_chart,
            context.getString(R.string.template_gantt_chart),
            R.drawable.templates_business_gantt_chart,
            "file:///android_asset/templates/notebooks/Gantt Chart.notebook"
        ),
        TemplateData(
            R.id.business_graph_paper,
            context.getString(R.string.template_graph_paper),
            R.drawable.templates_business_graph_paper,
            "file:///android_asset/templates/notebooks/Graph Paper.notebook"
        ),
        TemplateData(
            R.id.business_graph_polar_grid,
            context.getString(R.string.template_graph_polar_grid),
            R.drawable.templates_business_graph_polar_grid,
            "file:///android_asset/templates/notebooks/Graph Polar Grid.notebook"
        ),
        TemplateData(
            R.id.business_graph_radar_chart,
            context.getString(R.string.template_graph_radar_chart),
            R.drawable.templates_business_graph_radar_chart,
            "file:///android_asset/templates/notebooks/Graph Radar Chart.notebook"
        ),
        TemplateData(
            R.id.business_growth_share_matrix,
            context.getString(R.string.template_growth_share_matrix),
            R.drawable.templates_business_growth_share_matrix,
            "file:///android_asset/templates/notebooks/Growth Share Matrix.notebook"
        ),
        TemplateData(
            R.id.business_kano_chart,
            context.getString(R.string.template_kano_chart),
            R.drawable.templates_business_kano_chart,
            "file:///android_asset/templates/notebooks/Kano Chart.notebook"
        ),
        TemplateData(
            R.id.business_matrix_2x2,
            context.getString(R.string.template_matrix_2x2),
            R.drawable.templates_business_matrix_2x2,
            "file:///android_asset/templates/notebooks/Matrix 2x2.notebook"
        ),
        TemplateData(
            R.id.business_matrix_model_2x2,
            context.getString(R.string.template_matrix_model_2x2),
            R.drawable.templates_business_matrix_model_2x2,
            "file:///android_asset/templates/notebooks/Matrix Model 2x2.notebook"
        ),
        TemplateData(
            R.id.business_notes_2_column,
            context.getString(R.string.template_notes_2_column),
            R.drawable.templates_business_notes_2_column,
            "file:///android_asset/templates/notebooks/Business Notes 2 Column.notebook"
        ),
        TemplateData(
            R.id.business_notes_3_column,
            context.getString(R.string.template_notes_3_column),
            R.drawable.templates_business_notes_3_column,
            "file:///android_asset/templates/notebooks/Business Notes 3 Column.notebook"
        ),
        TemplateData(
            R.id.business_notes_4_column,
            context.getString(R.string.template_notes_4_column),
            R.drawable.templates_business_notes_4_column,
            "file:///android_asset/templates/notebooks/Business Notes 4 Column.notebook"
        ),
        TemplateData(
            R.id.business_notes_5_column,
            context.getString(R.string.template_notes_5_column),
            R.drawable.templates_business_notes_5_column,
            "file:///android_asset/templates/notebooks/Business Notes 5 Column.notebook"
        ),
        TemplateData(
            R.id.business_porters_5_forces,
            context.getString(R.string.template_porters_five_forces),
            R.drawable.templates_business_porters_5_forces,
            "file:///android_asset/templates/notebooks/Porters 5 Forces.notebook"
        ),
        TemplateData(
            R.id.business_process_4_segment,
            context.getString(R.string.template_process_4_segment),
            R.drawable.templates_business_process_4_segment,
            "file:///android_asset/templates/notebooks/Process 4 segment.notebook"
        ),
        TemplateData(
            R.id.business_process_product_lifecycle,
            context.getString(R.string.template_product_lifecycle),
            R.drawable.templates_business_product_lifecycle,
            "file:///android_asset/templates/notebooks/Product Lifecycle.notebook"
        ),
        TemplateData(
            R.id.business_process_sales_funnel,
            context.getString(R.string.template_sales_funnel),
            R.drawable.templates_business_sales_funnel,
            "file:///android_asset/templates/notebooks/Sales Funnel.notebook"
        ),
        TemplateData(
            R.id.business_simplex_process,
            context.getString(R.string.template_simplex_process),
            R.drawable.templates_business_simplex_process,
            "file:///android_asset/templates/notebooks/Simplex Process.notebook"
        ),
        TemplateData(
            R.id.business_swot_list,
            context.getString(R.string.template_swot_list),
            R.drawable.templates_business_swot_list,
            "file:///android_asset/templates/notebooks/SWOT List.notebook"
        ),
        TemplateData(
            R.id.business_swot_matrix,
            context.getString(R.string.template_swot_matrix),
            R.drawable.templates_business_swot_matrix,
            "file:///android_asset/templates/notebooks/SWOT Matrix.notebook"
        ),
        TemplateData(
            R.id.business_table_8_column,
            context.getString(R.string.template_table_8_column),
            R.drawable.templates_business_table_8_column,
            "file:///android_asset/templates/notebooks/Table 8 Column.notebook"
        ),
        TemplateData(
            R.id.business_timeline,
            context.getString(R.string.template_timeline),
            R.drawable.templates_business_timeline,
            "file:///android_asset/templates/notebooks/Timeline.notebook"
        ),
        TemplateData(
            R.id.business_turtle_diagram,
            context.getString(R.string.template_turtle_diagram),
            R.drawable.templates_business_turtle_diagram,
            "file:///android_asset/templates/notebooks/Turtle Diagram.notebook"
        ),
        TemplateData(
            R.id.business_venn_2_set,
            context.getString(R.string.template_venn_2_set),
            R.drawable.templates_business_venn_2_set,
            "file:///android_asset/templates/notebooks/Venn 2-set.notebook"
        ),
        TemplateData(
            R.id.business_venn_3_set,
            context.getString(R.string.template_venn_3_set),
            R.drawable.templates_business_venn_3_set,
            "file:///android_asset/templates/notebooks/Venn 3-set.notebook"
        ),
        TemplateData(
            R.id.business_venn_4_set,
            context.getString(R.string.template_venn_4_set),
            R.drawable.templates_business_venn_4_set,
            "file:///android_asset/templates/notebooks/Venn 4-set.notebook"
        )
    )

    /**
     * Returns the stored default list as built. It skips the even-size trim that loadTemplateList
     * applies, but the default list is exempt from that trim anyway.
     */
    fun getTemplateCategoryDefault(): List<TemplateData> = templateCategoryDefault

    /**
     * Returns the stored list itself, placeholder included, with no trimming. With 34 entries it
     * matches what loadTemplateList returns for this category.
     */
    fun getTemplateCategoryGraphicOrganizer(): List<TemplateData> {
        return templateCategoryGraphicOrganizer
    }

    /**
     * Returns the same list instance that loadTemplateList returns for
     * ManipulativesTemplateCategory, but never trimmed. If its size became odd, the two results
     * would differ by the last entry.
     */
    fun getTemplateCategoryManipulative(): List<TemplateData> {
        return templateCategoryManipulative
    }

    /**
     * Returns the exit-ticket list whose paths were localized at construction. Calling it after a
     * locale change still yields the paths chosen for the earlier locale.
     */
    fun getTemplateCategoryExitTickets(): List<TemplateData> {
        return templateCategoryExitTickets
    }

    /**
     * Returns the business list untrimmed. It has no placeholder, so every entry is a real
     * template.
     */
    fun getTemplateCategoryBusiness(): List<TemplateData> {
        return templateCategoryBusiness
    }

    // Picks the notebook variant for the current locale if such an asset exists,
    // otherwise the default one.
    private fun getLocalizedNotebook(context: ApplicationContext, filepath: String): String {
        // Fallback result: the unlocalized asset, so ".../Plus Minus Interesting" becomes
        // ".../Plus Minus Interesting.notebook". It is returned, without any lookup, when the
        // context has no AssetManager, and also when the localized asset cannot be opened.
        val defaultPath = filepath + ".notebook"
        val assets: AssetManager = context.resources.assets ?: return defaultPath
        // Language and country are read from the JVM default locale at call time, not from the
        // context's resources. Since this runs only during construction, the locale at that moment
        // fixes the paths.
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        // Chinese always adds the region: zh/CN gives "_zh-rCN", and an empty country gives
        // "_zh-r". English adds "_en-rGB" only for GB and nothing otherwise, so en/US probes the
        // default file itself. Every other language adds just the language code: de/AT gives
        // "_de", with the country ignored.
        val suffix = when (language) {
            "zh" -> "_zh-r" + country
            "en" -> if (country == "GB") "_en-rGB" else ""
            else -> "_" + language
        }
        // Example: a German locale turns ".../Do you agree or disagree" into ".../Do you agree or
        // disagree_de.notebook".
        val localizedPath = filepath + suffix + ".notebook"
        val stream: InputStream? = try {
            assets.open(localizedPath.replace("file:///android_asset/", ""))
        } catch (e: IOException) {
            // A missing asset surfaces as an IOException: the trace is printed and the unlocalized
            // path, equal to defaultPath, is returned. For an English non-GB locale the probed
            // file is the default itself, so its absence also lands here and yields that same
            // path.
            e.printStackTrace()
            return filepath + ".notebook"
        }
        if (stream == null) {
            return localizedPath
        }
        // The stream is closed right away because nothing is read from it. A failure to close is
        // only printed and does not change the result.
        try {
            stream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reaching here means the localized asset opened. Its full URI, with the prefix, is what
        // the template stores.
        return localizedPath
    }

    /**
     * Suspending only by signature: the method does no I/O and never suspends, and it returns
     * lists built in the constructor. Each category type maps to one stored list.
     * ExternalFilesTemplateCategory yields an empty list, whose size 0 passes the even-size check
     * unchanged.
     */
    override suspend fun loadTemplateList(category: TemplateCategory): List<TemplateData> {
        // As an expression, this when must be exhaustive, so adding a TemplateCategory subtype
        // fails to compile until a branch is added here.
        val templates = when (category) {
            is DefaultTemplateCategory -> templateCategoryDefault
            is GraphicOrganizerTemplateCategory -> templateCategoryGraphicOrganizer
            is ManipulativesTemplateCategory -> templateCategoryManipulative
            is ExitTicketsTemplateCategory -> templateCategoryExitTickets
            is BusinessTemplateCategory -> templateCategoryBusiness
            is ExternalFilesTemplateCategory -> emptyList()
        }
        // Non-default categories are shown with an even number of tiles.
        return if (category != DefaultTemplateCategory && templates.size % 2 != 0) {
            // With the current sizes nothing is dropped. Default has 3 entries but is exempt;
            // graphic organizer (34), manipulatives (18), exit tickets (10), business (28) and
            // external files (0) are all even. A list of 35 would come back as its first 34
            // entries. dropLast builds a new list and leaves the stored one untouched.
            templates.dropLast(1)
        } else templates
    }
}
